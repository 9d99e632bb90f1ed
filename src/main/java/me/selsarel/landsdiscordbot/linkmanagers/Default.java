/*
 * Linkmanager used when no account-linking plugin is available: it never resolves a link in either
 * direction, always reports not ready, and names this plugin as its owner.
 */
package me.selsarel.landsdiscordbot.linkmanagers;

import java.util.UUID;

import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.api.manager.Linkmanager;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Default implements Linkmanager {

    @Override
    public @Nullable String getDiscordId(@NotNull UUID uuid) {
        return null;
    }

    @Override
    public @Nullable UUID getUID(long discordId) {
        return null;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public @NotNull String getUsage() {
        return "no link plugin installed";
    }

    @Override
    public @NotNull Plugin getPlugin() {
        // There is no external link plugin, so the bot plugin itself is reported.
        return LandsDiscordBot.getPlugin();
    }
}
