// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.memberholder.HolderType).
package me.selsarel.lands.api.memberholder;

public enum HolderType {
    LAND, NATION
}
