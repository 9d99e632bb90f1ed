// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.regions.ProtectedRegion): only what the plug-in calls.
package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.flags.StateFlag;

/**
 * A region with owners, members, flags and a priority, spanning min to max (inclusive).
 */
public abstract class ProtectedRegion {
    public static final String GLOBAL_REGION = "__global__";

    private final String id;
    private final BlockVector3 min;
    private final BlockVector3 max;
    private final DefaultDomain owners = new DefaultDomain();
    private final DefaultDomain members = new DefaultDomain();
    private final Map<StateFlag, StateFlag.State> flags = new HashMap<>();
    private int priority;

    protected ProtectedRegion(String id, BlockVector3 pt1, BlockVector3 pt2) {
        this.id = id;
        this.min = pt1.getMinimum(pt2);
        this.max = pt1.getMaximum(pt2);
    }

    public String getId() {
        return id;
    }

    public DefaultDomain getOwners() {
        return owners;
    }

    public DefaultDomain getMembers() {
        return members;
    }

    public boolean isOwner(LocalPlayer player) {
        return owners.contains(player.getUniqueId());
    }

    /**
     * Checks only the members set, unlike WorldGuard, where an owner of the region also counts as
     * a member.
     */
    public boolean isMember(LocalPlayer player) {
        return members.contains(player.getUniqueId());
    }

    /**
     * Always 0 in this stub, which has no setter, unlike WorldGuard, where setPriority changes it.
     */
    public int getPriority() {
        return priority;
    }

    public StateFlag.State getFlag(StateFlag flag) {
        return flags.get(flag);
    }

    public void setFlag(StateFlag flag, StateFlag.State value) {
        if (value == null) {
            flags.remove(flag);
        } else {
            flags.put(flag, value);
        }
    }

    public boolean contains(BlockVector3 pt) {
        return pt.getX() >= min.getX() && pt.getX() <= max.getX()
                && pt.getY() >= min.getY() && pt.getY() <= max.getY()
                && pt.getZ() >= min.getZ() && pt.getZ() <= max.getZ();
    }

    public boolean intersects(ProtectedRegion other) {
        return min.getX() <= other.max.getX() && max.getX() >= other.min.getX()
                && min.getY() <= other.max.getY() && max.getY() >= other.min.getY()
                && min.getZ() <= other.max.getZ() && max.getZ() >= other.min.getZ();
    }
}
