/*
 * Player helpers that send a player to another proxy server over the BungeeCord plugin-message
 * channel, read a permission value through the plugin's permission handler, and turn a UUID into
 * an online player or an offline record.
 */
package me.selsarel.landsdiscordbot.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.UUID;

import javax.annotation.Nullable;

import me.selsarel.landsdiscordbot.core.CorePlugin;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlayerUtil {
	
    public static void connectToServer(@NotNull Player player, @NotNull String server) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);

        // The payload is the "Connect" subchannel followed by the server name, each written with
        // writeUTF, which is the layout the BungeeCord channel expects. If writing fails, the
        // player is told and nothing is sent.
        try {
            out.writeUTF("Connect");
            out.writeUTF(server);
        } catch (Exception e) {
            player.sendMessage(ChatColor.RED + "Failed to send you to server " + server + ".");
            return;
        }

        player.sendPluginMessage(CorePlugin.getInstance().getPlugin(), "BungeeCord", b.toByteArray());
    }

    @Deprecated
    public static int getPermissionValue(@Nullable Player player, @NotNull String permission) {
        return CorePlugin.getInstance().getPermissionHandler().getPermissionValue(player, permission).getValue();
    }

    /**
     * Returns the live Player when it is online and otherwise falls back to the offline record, so
     * callers always get a non-null result.
     */
    public static @NotNull OfflinePlayer getPlayerOrOffline(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        return player != null ? player : Bukkit.getOfflinePlayer(uuid);
    }
}
