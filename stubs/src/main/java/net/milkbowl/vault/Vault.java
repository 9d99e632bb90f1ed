// Stand-in for the Vault plug-in (net.milkbowl.vault.Vault, plug-in name "Vault") with an economy plug-in hooked into it: an in-memory Economy with banks, offered through the services manager.
package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.InMemoryEconomy;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, new InMemoryEconomy("InMemoryEconomy", true), this, ServicePriority.Normal);
    }
}
