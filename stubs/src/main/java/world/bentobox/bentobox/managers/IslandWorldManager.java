// Stand-in for the BentoBox API (world.bentobox.bentobox.managers.IslandWorldManager): only what the plug-in calls.
package world.bentobox.bentobox.managers;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.World;

public class IslandWorldManager {
    final Set<String> worlds = ConcurrentHashMap.newKeySet();

    public boolean inWorld(World world) {
        // Exact names only, unlike BentoBox, which also counts nether and end worlds.
        return world != null && worlds.contains(world.getName());
    }
}
