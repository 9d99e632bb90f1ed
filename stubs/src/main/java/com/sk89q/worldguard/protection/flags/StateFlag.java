// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.flags.StateFlag): only what the plug-in calls.
package com.sk89q.worldguard.protection.flags;

/**
 * An allow/deny flag. Unset everywhere it gives its default; a membership flag, unset inside
 * regions, is allowed only for members of every region there.
 */
public class StateFlag {
    public enum State {
        ALLOW,
        DENY
    }

    private final String name;
    private final boolean def;
    private final boolean membership;

    public StateFlag(String name, boolean def) {
        this(name, def, false);
    }

    StateFlag(String name, boolean def, boolean membership) {
        this.name = name;
        this.def = def;
        this.membership = membership;
    }

    public String getName() {
        return name;
    }

    public boolean getDefault() {
        return def;
    }

    public boolean usesMembership() {
        return membership;
    }

    @Override
    public String toString() {
        return name;
    }
}
