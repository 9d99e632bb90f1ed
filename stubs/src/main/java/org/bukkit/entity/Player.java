// Stand-in for the Bukkit API (org.bukkit.entity.Player): only what the plug-in calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.conversations.Conversable;
import org.bukkit.plugin.messaging.PluginMessageRecipient;

public interface Player extends HumanEntity, Conversable, OfflinePlayer, PluginMessageRecipient {
    String getDisplayName();

    String getLocale();

    InetSocketAddress getAddress();

    boolean performCommand(String command);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void updateInventory();

    float getExp();

    void setExp(float exp);

    int getLevel();

    void setLevel(int level);

    boolean canSee(Player player);

    @Override
    Spigot spigot();

    class Spigot extends Entity.Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(ChatMessageType position, UUID sender, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
