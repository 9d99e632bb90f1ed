// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.association.RegionOverlapAssociation): only what the plug-in calls.
package com.sk89q.worldguard.protection.association;

import java.util.Set;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

/**
 * A non-player source that counts as a member of the regions it lies in.
 */
public class RegionOverlapAssociation implements RegionAssociable {
    private final Set<ProtectedRegion> source;

    public RegionOverlapAssociation(Set<ProtectedRegion> source) {
        this.source = source;
    }

    @Override
    public boolean isMemberOf(ProtectedRegion region) {
        return source.contains(region);
    }
}
