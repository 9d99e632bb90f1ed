// Stand-in for the BentoBox API (world.bentobox.bentobox.BentoBox): only what the plug-in calls.
package world.bentobox.bentobox;

import world.bentobox.bentobox.managers.IslandWorldManager;
import world.bentobox.bentobox.managers.IslandsManager;

/**
 * The real BentoBox is a plugin, but this is a plain object, and getInstance always returns one
 * fixed instance.
 */
public class BentoBox {
    private static final BentoBox INSTANCE = new BentoBox();

    private final IslandsManager islands = new IslandsManager();
    private final IslandWorldManager islandWorldManager = new IslandWorldManager();

    public static BentoBox getInstance() {
        return INSTANCE;
    }

    public IslandsManager getIslands() {
        return islands;
    }

    public IslandWorldManager getIWM() {
        return islandWorldManager;
    }
}
