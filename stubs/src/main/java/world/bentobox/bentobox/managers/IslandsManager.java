// Stand-in for the BentoBox API (world.bentobox.bentobox.managers.IslandsManager): only what the plug-in calls.
package world.bentobox.bentobox.managers;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import world.bentobox.bentobox.BentoBox;
import world.bentobox.bentobox.database.objects.Island;

public class IslandsManager {
    private final List<Island> islands = new CopyOnWriteArrayList<>();

    /**
     * Makes an island around the centre for the owner with the members, its world becoming an
     * island world, as /island create and /island team do.
     */
    public Island createIsland(Location center, int range, int protectionRange, UUID owner, UUID... members) {
        Island island = new Island(center.getWorld(), center.getBlockX(), center.getBlockZ(), range, protectionRange, owner, members);
        islands.add(island);
        BentoBox.getInstance().getIWM().worlds.add(center.getWorld().getName());
        return island;
    }

    /**
     * The island whose space (not only its protected part) holds the location.
     */
    public Optional<Island> getIslandAt(Location location) {
        return islands.stream().filter(island -> island.inIslandSpace(location)).findFirst();
    }
}
