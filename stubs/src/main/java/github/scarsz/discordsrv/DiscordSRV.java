// Stand-in for the DiscordSRV plug-in (github.scarsz.discordsrv.DiscordSRV, plug-in name "DiscordSRV"): its API events and in-memory account links.
package github.scarsz.discordsrv;

import github.scarsz.discordsrv.api.ApiManager;
import github.scarsz.discordsrv.objects.managers.AccountLinkManager;
import org.bukkit.plugin.java.JavaPlugin;

public class DiscordSRV extends JavaPlugin {
    public static final ApiManager api = new ApiManager();
    /** True while the plug-in is enabled (its Discord connection is up). */
    public static volatile boolean isReady = false;
    private static DiscordSRV plugin;

    /**
     * Links live only in memory; DiscordSRV keeps them in storage.
     */
    private final AccountLinkManager accountLinkManager = new AccountLinkManager();

    public DiscordSRV() {
        plugin = this;
    }

    public static DiscordSRV getPlugin() {
        return plugin;
    }

    public AccountLinkManager getAccountLinkManager() {
        return accountLinkManager;
    }

    @Override
    public void onEnable() {
        isReady = true;
    }

    @Override
    public void onDisable() {
        isReady = false;
    }
}
