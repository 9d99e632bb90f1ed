package me.selsarel.landsdiscordbot.economy;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.core.service.economy.EconomyService;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Shared base for all economies; transfer and error logging build only on the abstract balance
 * methods.
 */
public abstract class AbstractEconomy implements EconomyService {

    @Override
    public final @NotNull String getServerBankName() {
        // Configured server-bank id, also used as the Vault bank account name.
        return CorePlugin.getInstance().getConfiguration().getString("integration.economy.vault.server-bank");
    }

    @Override
    public Plugin getPlugin() {
        return CorePlugin.getInstance().getPlugin();
    }

    @Override
    public boolean transfer(@NotNull OfflinePlayer from, double value, @NotNull OfflinePlayer to) {
        try {
            // Checked before withdrawing so a short sender fails without any change.
            if (!hasEnoughPlayer(from, value)) {
                return false;
            }

            if (!withdrawPlayer(from, value)) {
                return false;
            }

            // Deposits to the server UUID count as done even if they fail, so money paid to the
            // server is just removed from the sender. A failed deposit to anyone else gives the
            // withdrawn amount back to the sender and returns false.
            if (depositPlayer(to, value) || to.getUniqueId().equals(PlayerCacheManager.SERVER_UUID)) {
                return true;
            }
            depositPlayer(from, value);
            return false;
        } catch (Throwable e) {
            CorePlugin.logError("Your economy plugin failed to withdraw money from a players account and sent it to a target. Sender: " + from.getName() + " To: " + to.getName(), e);
            return false;
        }
    }

    protected final void logError(Throwable e, String msg) {
        CorePlugin.logError("Your economy plugin failed to process a transaction: " + msg, e);
    }

}
