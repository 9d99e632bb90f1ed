// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.flags.type.RoleFlag): a permission a role may hold.
package me.selsarel.lands.api.flags.type;

public final class RoleFlag {
    private final String name;

    public RoleFlag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
