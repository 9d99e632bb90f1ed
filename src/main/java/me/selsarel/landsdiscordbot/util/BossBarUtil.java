/*
 * Removes the server boss bars that belong to this plugin, matched by key namespace, and turns a
 * numeric limit into display text.
 */
package me.selsarel.landsdiscordbot.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.gui.menu.files.BedrockGui;
import me.selsarel.landsdiscordbot.actor.PlayerActor;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.boss.KeyedBossBar;

public class BossBarUtil {

    public static void removeBossBars() {
        String keyNamespace = TextUtil.toLower(CorePlugin.getInstance().getPlugin().getName());
        // Keys are collected first and removed after iteration ends, so the server's boss bar
        // collection is not changed while its iterator is being walked.
        Collection<NamespacedKey> toRemove = new ArrayList<>();

        Iterator<KeyedBossBar> bossBars = Bukkit.getBossBars();
        bossBars.forEachRemaining(b -> {
            NamespacedKey key = b.getKey();

            if (key.getNamespace().equals(keyNamespace)) {
                toRemove.add(key);
            }
        });

        toRemove.forEach(Bukkit::removeBossBar);
    }


    /**
     * A limit of 10000 prints "10000", while 10001 prints the player's translation of
     * "value.unlimited".
     */
    public static String formatLimit(PlayerActor playerData, int limit) {
        return limit <= 10000 ? String.valueOf(limit) : BedrockGui.forPlayer(playerData).translate("value.unlimited");
    }
}
