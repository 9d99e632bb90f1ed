// Stand-in for the BentoBox API (world.bentobox.bentobox.managers.IslandsManager): only what the plug-in calls.
package world.bentobox.bentobox.managers;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import world.bentobox.bentobox.database.objects.Island;

public class IslandsManager {
    private final List<Island> islands = new CopyOnWriteArrayList<>();

    /**
     * The island whose space (not only its protected part) holds the location.
     */
    public Optional<Island> getIslandAt(Location location) {
        return islands.stream().filter(island -> island.inIslandSpace(location)).findFirst();
    }
}
