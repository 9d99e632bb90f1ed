// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.association.RegionAssociable): a subject whose region membership decides flags.
package com.sk89q.worldguard.protection.association;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public interface RegionAssociable {
    boolean isMemberOf(ProtectedRegion region);
}
