// Stand-in for the land-claim plug-in itself (plug-in name "Lands"): holds the one in-memory LandsIntegration and notes the players who join.
package standin.lands;

import me.selsarel.lands.api.LandsIntegration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class LandsPlugin extends JavaPlugin implements Listener {
    private final LandsIntegration integration = new LandsIntegration();

    public LandsIntegration getIntegration() {
        return integration;
    }

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent e) {
        integration.addSeenPlayer(e.getPlayer().getUniqueId());
    }
}
