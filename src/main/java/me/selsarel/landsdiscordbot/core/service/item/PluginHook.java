/*
 * Extends WorldLocator with access to the Bukkit plugin behind it.
 */
package me.selsarel.landsdiscordbot.core.service.item;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public interface PluginHook extends WorldLocator {
    @NotNull Plugin getPlugin();
}
