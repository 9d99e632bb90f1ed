/*
 * Base class for importing player and world data from another plugin. importAsync tells the sender
 * the import has started and then runs runImport through CompletableFuture.runAsync. runImport
 * calls importData, then saveConvertedData, then reports completion. Subclasses fill the players
 * map during importData through getPlayerData. saveConvertedData then calls importWorld for every
 * loaded world, followed by importPlayer for each cached player.
 */
package me.selsarel.landsdiscordbot.importer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public abstract class DataImporter {
    private static final String PLACEHOLDER = "%%__POLYMART__%%";
    protected final Plugin plugin;
    protected final CommandSender sender;
    /**
     * Filled lazily by getPlayerData and read again by saveConvertedData, so only players
     * requested during importData get saved.
     */
    protected Map<UUID, CachedPlayer> players;

    public DataImporter(Plugin plugin, CommandSender executor) {
        this.players = new HashMap<>();
        this.plugin = plugin;
        this.sender = executor;
    }

    /**
     * Parses PLACEHOLDER as an integer and returns 0 when it is not a valid number.
     */
    public static int getPluginId() {
        try {
            return Integer.parseInt(PLACEHOLDER);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public String getPluginName() {
        return plugin.getName();
    }

    @NotNull
    public CachedPlayer getPlayerData(UUID uuid) {
        CachedPlayer player = players.get(uuid);

        if (player == null) {
            player = createPlayerData(uuid);
            players.put(uuid, player);
        }

        return player;
    }

    public boolean hasPlayerData(UUID uuid) {
        return players.containsKey(uuid);
    }

    public CompletableFuture<Void> importAsync() {
        Language.getDefaultInstance().sendPrefixed(this.sender, ChatColor.GRAY + "Processing import from plugin " + getPluginName() + ". Check console log for more info.");
        // exceptionally logs the failure and completes with null, so the returned future never
        // fails. The "finished" message is then never sent.
        return CompletableFuture.runAsync(this::runImport).exceptionally((e) -> {
            CorePlugin.logError("Failed to import data from 3rd party plugin: " + getPluginName(), e);
            return null;
        });
    }

    protected abstract void importData();

    protected abstract CachedPlayer createPlayerData(UUID uuid);

    /**
     * importData must run first, because saving walks the players map that importData fills.
     */
    private void runImport() {
        importData();
        persistImport();
        Language.getDefaultInstance().sendPrefixed(this.sender, "Data import from plugin " + getPluginName() + " has been finished. Please restart your server now!");
    }

    protected abstract void importPlayer(CachedPlayer player);

    protected abstract void importWorld(World world);

    protected void saveConvertedData() {
        CorePlugin.logInfo("Saving new data.");

        for (World world : Bukkit.getWorlds()) {
            CorePlugin.logInfo("Saving converted data for world: " + world.getName());
            importWorld(world);
        }

        CorePlugin.logInfo("Saving new player data.");

        players.values().forEach(player -> {
            CorePlugin.logInfo("Saving player: " + player.getUniqueId2().toString());
            importPlayer(player);
        });
    }

    private void persistImport() {
        saveConvertedData();
    }
}
