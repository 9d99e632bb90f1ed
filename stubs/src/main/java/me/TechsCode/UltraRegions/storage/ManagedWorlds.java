// Stand-in for the UltraRegions API (me.TechsCode.UltraRegions.storage.ManagedWorlds): the managed worlds, found by Bukkit world.
package me.TechsCode.UltraRegions.storage;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.TechsCode.UltraRegions.selection.XYZ;
import org.bukkit.World;

public class ManagedWorlds {
    private final Map<String, ManagedWorld> worlds = new ConcurrentHashMap<>();

    /**
     * Adds a region between two corners to the world (managed from then on) for its owner, whose
     * id the region carries, as the region selection and creation do.
     */
    public Region addRegion(World world, UUID owner, XYZ pos1, XYZ pos2) {
        Region region = new Region(owner, pos1, pos2, 0);
        worlds.computeIfAbsent(world.getName(), name -> new ManagedWorld()).getRegions().add(region);
        return region;
    }

    public Optional<ManagedWorld> find(World world) {
        return world == null ? Optional.empty() : Optional.ofNullable(worlds.get(world.getName()));
    }
}
