// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.flags.type.Flags): the role flags the plug-in checks.
package me.selsarel.lands.api.flags.type;

import java.util.List;

public final class Flags {
    public static final RoleFlag BLOCK_BREAK = new RoleFlag("block_break");
    public static final RoleFlag BLOCK_PLACE = new RoleFlag("block_place");
    public static final RoleFlag INTERACT_GENERAL = new RoleFlag("interact_general");
    public static final RoleFlag ITEM_PICKUP = new RoleFlag("item_pickup");

    private Flags() {
    }

    public static List<RoleFlag> getRoleFlags() {
        return List.of(BLOCK_BREAK, BLOCK_PLACE, INTERACT_GENERAL, ITEM_PICKUP);
    }
}
