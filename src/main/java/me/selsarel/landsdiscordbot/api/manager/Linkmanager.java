package me.selsarel.landsdiscordbot.api.manager;

import java.util.UUID;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The manager which links Minecraft UUIDs to Discord IDs.
 */
public interface Linkmanager {

    /**
     * Returns the assigned Discord ID of an UUID.
     *
     * @param uniqueId - The UUID to return assigned Discord ID of.
     * @return Discord ID of the player or null.
     */
    @Nullable
    String getDiscordId(@NotNull UUID uniqueId);

    /**
     * Returns the assigned UUID of a Discord ID.
     *
     * @param discordId - The Discord ID to return assigned UUID of.
     * @return UUID assigned to the Discord ID or null.
     */
    @Nullable
    UUID getUID(long discordId);

    /**
     * Checks if this link manager is ready to handle requests by the plugin and the bot.
     *
     * @return - ready or not
     */
    boolean isReady();

    /**
     * Returns the usage message of the link manager.
     *
     * @return - usage message.
     */
    @NotNull
    String getUsage();

    /**
     * Returns the plugin which registered this linkmanager.
     *
     * @return - the plugin
     */
    @NotNull
    Plugin getPlugin();
}
