/*
 * Wraps a server version as a VersionAdapter, passing the version and its string form to the
 * superclass.
 */
package me.selsarel.landsdiscordbot.status;

import me.selsarel.landsdiscordbot.compat.VersionAdapter;

public class TimerEntry extends VersionAdapter {
    public TimerEntry(VersionAdapter.ServerVersion identifier) {
        super(identifier, identifier.toVersionString());
    }
}
