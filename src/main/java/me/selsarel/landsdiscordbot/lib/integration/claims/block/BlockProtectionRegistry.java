/*
 * Keeps one shared registry of block protection providers keyed by lower-cased name, and answers
 * whether any of them protects a block. Constructing the registry stores it as the static instance
 * that BlockProvider.register reads, so it must exist before any provider is created.
 * loadIntegrations runs a short delay later on the scheduler. It constructs a provider for each
 * supported plugin that is enabled and not yet registered, and the provider's constructor
 * registers itself.
 */
package me.selsarel.landsdiscordbot.lib.integration.claims.block;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.lib.integration.claims.block.provider.UpgradeableHoppersProvider;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.plugin.PluginManager;

public class BlockProtectionRegistry {
    /**
     * Set by the constructor; a second construction replaces it for every later getInstance call.
     */
    private static BlockProtectionRegistry instance;
    private final Map<String, BlockProvider> providers = new HashMap<>();

    public BlockProtectionRegistry() {
        instance = this;
    }

    public static BlockProtectionRegistry getInstance() {
        return instance;
    }

    public boolean isIntegrated(final String name) {
        return providers.containsKey(TextUtil.toLower(name));
    }

    public void register(final BlockProvider blockProvider) {
        // Keyed by lower-cased name, so registering a provider whose name differs only in case
        // replaces the earlier one.
        providers.put(TextUtil.toLower(blockProvider.getName()), blockProvider);
        CorePlugin.logInfo("[Integrations] Successfully integrated provider for block protection checks: " + blockProvider.getName());
    }

    public Collection<BlockProvider> getProviders() {
        return providers.values();
    }

    /**
     * Returns true at the first provider that reports protection. A provider that throws is logged
     * and skipped, and with no providers the result is false.
     */
    public boolean isProtected(final Block block) {
        for (final BlockProvider blockProvider : getProviders()) {
            try {
                if (!blockProvider.isProtected(block)) continue;

                return true;
            } catch (Throwable e) {
                CorePlugin.logError("Block check failed to blockProvider: " + blockProvider.getName(), e);
            }
        }

        return false;
    }

    public void loadIntegrations() {
        CorePlugin.getScheduler().runTaskDelayed(() -> {
            final PluginManager pluginManager = Bukkit.getPluginManager();

            for (final String plugin : new String[]{"UpgradeableHoppers", "BetterFarming"}) {
                if (pluginManager.isPluginEnabled(plugin) && !isIntegrated(plugin)) try {
                    switch (plugin) {
                        case "UpgradeableHoppers" -> new UpgradeableHoppersProvider();
                        case "BetterFarming" -> {
                        }
                        default -> CorePlugin.logWarning("No longer existing blockProvider: " + plugin);
                    }
                } catch (Throwable e) {
                    CorePlugin.logError("Failed to integrate blockProvider: " + plugin, e);
                }
            }
        }, 50L, TimeUnit.MILLISECONDS);
    }
}
