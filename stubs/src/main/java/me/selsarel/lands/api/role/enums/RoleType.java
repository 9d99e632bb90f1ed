// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.role.enums.RoleType).
package me.selsarel.lands.api.role.enums;

public enum RoleType {
    OWNER, NORMAL, VISITOR
}
