// Stand-in for the UltraRegions API (me.TechsCode.UltraRegions.storage.ManagedWorlds): the managed worlds, found by Bukkit world.
package me.TechsCode.UltraRegions.storage;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.World;

public class ManagedWorlds {
    private final Map<String, ManagedWorld> worlds = new ConcurrentHashMap<>();

    public Optional<ManagedWorld> find(World world) {
        return world == null ? Optional.empty() : Optional.ofNullable(worlds.get(world.getName()));
    }
}
