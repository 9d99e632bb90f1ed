/*
 * Creates Bridge instances, unnamed or by name; PluginCore registers one through ServiceHolder.
 */
package me.selsarel.landsdiscordbot.core.id.factory;

import me.selsarel.landsdiscordbot.facade.Bridge;

import org.jetbrains.annotations.NotNull;

public interface ServiceFactory {
    @NotNull Bridge createService();
    @NotNull Bridge createNamedService(@NotNull String name);
}
