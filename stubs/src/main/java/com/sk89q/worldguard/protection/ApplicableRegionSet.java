// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.ApplicableRegionSet): only what the plug-in calls.
package com.sk89q.worldguard.protection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import org.jetbrains.annotations.Nullable;

/**
 * The regions at a point or area, highest priority first, with the world's global region as
 * fallback for flags.
 */
public class ApplicableRegionSet implements Iterable<ProtectedRegion> {
    private final List<ProtectedRegion> regions;
    @Nullable
    private final ProtectedRegion global;

    public ApplicableRegionSet(List<ProtectedRegion> regions, @Nullable ProtectedRegion global) {
        this.regions = new ArrayList<>(regions);
        this.regions.sort(Comparator.comparingInt(ProtectedRegion::getPriority).reversed());
        this.global = global;
    }

    public int size() {
        return regions.size();
    }

    @Override
    public Iterator<ProtectedRegion> iterator() {
        return Collections.unmodifiableList(regions).iterator();
    }

    /**
     * True when every flag is allowed for the subject: an explicit DENY in any region wins over
     * ALLOW; without a value a membership flag asks membership of every region, else its default.
     */
    public boolean testState(RegionAssociable subject, StateFlag... flags) {
        for (StateFlag flag : flags) {
            if (!test(subject, flag)) {
                return false;
            }
        }
        return true;
    }

    private boolean test(RegionAssociable subject, StateFlag flag) {
        StateFlag.State state = valueOf(regions, flag);
        if (state == null && global != null) {
            state = valueOf(List.of(global), flag);
        }
        if (state != null) {
            return state == StateFlag.State.ALLOW;
        }
        if (flag.usesMembership() && !regions.isEmpty()) {
            for (ProtectedRegion region : regions) {
                if (!subject.isMemberOf(region)) {
                    return false;
                }
            }
            return true;
        }
        return flag.getDefault();
    }

    /**
     * Priority is ignored here, so a DENY in any region wins. In WorldGuard a value in a
     * higher-priority region overrides lower ones, and DENY wins only among equal priorities.
     */
    @Nullable
    private static StateFlag.State valueOf(List<ProtectedRegion> regions, StateFlag flag) {
        StateFlag.State result = null;
        for (ProtectedRegion region : regions) {
            StateFlag.State value = region.getFlag(flag);
            if (value == StateFlag.State.DENY) {
                return value;
            } else if (value != null) {
                result = value;
            }
        }
        return result;
    }

    public boolean isOwnerOfAll(LocalPlayer player) {
        for (ProtectedRegion region : regions) {
            if (!region.isOwner(player)) {
                return false;
            }
        }
        return true;
    }
}
