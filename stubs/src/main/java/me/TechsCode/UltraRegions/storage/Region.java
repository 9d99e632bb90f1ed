// Stand-in for the UltraRegions API (me.TechsCode.UltraRegions.storage.Region): only what the plug-in calls.
package me.TechsCode.UltraRegions.storage;

import java.util.UUID;

import me.TechsCode.UltraRegions.selection.XYZ;

/**
 * A region of a managed world between two corners (inclusive); without corners it is the
 * world's own region covering all of it.
 */
public class Region {
    private final UUID uuid;
    private final XYZ min;
    private final XYZ max;
    private final int priority;

    public Region(UUID uuid, XYZ pos1, XYZ pos2, int priority) {
        this.uuid = uuid;
        this.min = pos1 == null ? null : new XYZ(Math.min(pos1.getX(), pos2.getX()), Math.min(pos1.getY(), pos2.getY()), Math.min(pos1.getZ(), pos2.getZ()));
        this.max = pos1 == null ? null : new XYZ(Math.max(pos1.getX(), pos2.getX()), Math.max(pos1.getY(), pos2.getY()), Math.max(pos1.getZ(), pos2.getZ()));
        this.priority = priority;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getPriority() {
        return priority;
    }

    public boolean contains(XYZ pos) {
        return min == null || (pos.getX() >= min.getX() && pos.getX() <= max.getX()
                && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ());
    }
}
