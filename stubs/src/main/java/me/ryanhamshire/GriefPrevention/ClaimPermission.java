// Stand-in for the GriefPrevention API (me.ryanhamshire.GriefPrevention.ClaimPermission): trust levels, each including the ones below it.
package me.ryanhamshire.GriefPrevention;

public enum ClaimPermission {
    Build,
    Inventory,
    Access
}
