// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.events.nation.NationEvent): base of the events about one nation.
package me.selsarel.lands.api.events.nation;

import java.util.UUID;

import me.selsarel.lands.api.events.plugin.LandsEvent;
import me.selsarel.lands.api.nation.Nation;
import org.jetbrains.annotations.Nullable;

public abstract class NationEvent extends LandsEvent {
    protected final Nation nation;

    protected NationEvent(Nation nation, @Nullable UUID playerUID) {
        super(playerUID);
        this.nation = nation;
    }

    public Nation getNation() {
        return nation;
    }
}
