// Stand-in server: the host's part (plugin loading, events, scheduler, commands, players, worlds) for running the plug-in without a Minecraft server.
package standin.server;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.KeyedBossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.profile.PlayerProfile;

public final class StandinServer implements Server {
    public static final String MINECRAFT_VERSION = "1.21.4";

    private final Logger logger = Logger.getLogger("Minecraft");
    private final StandinScheduler scheduler = new StandinScheduler(logger);
    private final StandinPluginManager pluginManager = new StandinPluginManager(logger);
    // Read reflectively by plug-ins that register commands outside plugin.yml (field name as on CraftServer).
    private final StandinCommandMap commandMap = new StandinCommandMap();
    private final StandinServicesManager servicesManager = new StandinServicesManager();
    private final StandinMessenger messenger = new StandinMessenger();
    private final StandinConsoleSender console;
    private final StandinRegionSchedulers.Global globalRegionScheduler = new StandinRegionSchedulers.Global(scheduler);
    private final StandinRegionSchedulers.Region regionScheduler = new StandinRegionSchedulers.Region(globalRegionScheduler);
    private final StandinRegionSchedulers.Async asyncScheduler = new StandinRegionSchedulers.Async();
    private final Map<UUID, StandinPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, StandinPlayer> known = new ConcurrentHashMap<>();
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final Map<NamespacedKey, StandinBossBar> bossBars = new ConcurrentHashMap<>();
    private volatile boolean onlineMode;

    /** Creates the server with one world "world", makes it Bukkit's server and starts the tick loop. */
    public StandinServer(PrintStream consoleOut) {
        this.console = new StandinConsoleSender(consoleOut);
        worlds.add(new StandinWorld(this, "world"));
        Bukkit.setServer(this);
        scheduler.start();
    }

    // ---- test side ----

    /** As online-mode in server.properties (off unless set): whether players are checked against the session server. */
    public void setOnlineMode(boolean onlineMode) {
        this.onlineMode = onlineMode;
    }

    /** Creates a player with the offline-mode id for the name and joins it. */
    public StandinPlayer join(String name) {
        return join(new StandinPlayer(this, name));
    }

    /** Brings the player online on the main thread: fires PlayerJoinEvent and broadcasts the join message. */
    public StandinPlayer join(StandinPlayer player) {
        onMain(() -> {
            synchronized (online) {
                if (online.containsKey(player.getUniqueId())) {
                    throw new IllegalStateException(player.getName() + " is already online");
                }
                online.put(player.getUniqueId(), player);
            }
            known.put(player.getUniqueId(), player);
            player.joined(worlds.get(0).getSpawnLocation(), scheduler.getCurrentTick());
            logger.info(player.getName() + "[" + player.getAddress() + "] logged in");
            PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + player.getName() + " joined the game");
            pluginManager.callEvent(event);
            broadcast(event.getJoinMessage());
        });
        return player;
    }

    void quit(StandinPlayer player) {
        onMain(() -> {
            synchronized (online) {
                if (online.get(player.getUniqueId()) != player) {
                    return;
                }
            }
            PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
            pluginManager.callEvent(event);
            synchronized (online) {
                online.remove(player.getUniqueId());
            }
            player.left(scheduler.getCurrentTick());
            for (StandinBossBar bar : bossBars.values()) {
                bar.removePlayer(player);
            }
            broadcast(event.getQuitMessage());
        });
    }

    private void broadcast(String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
        }
        logger.info(ChatColor.stripColor(message));
    }

    private void onMain(Runnable runnable) {
        try {
            scheduler.callOnMain(() -> {
                runnable.run();
                return null;
            });
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    StandinPlayer getKnownPlayer(UUID uuid) {
        return known.get(uuid);
    }

    /** Adds a world with the given name (a flat world like "world"). */

    @Override
    public StandinConsoleSender getConsoleSender() {
        return console;
    }

    /** Stops the tick loop and the async schedulers; the server cannot be started again. */
    void shutdown() {
        synchronized (online) {
            for (StandinPlayer player : online.values()) {
                player.left(scheduler.getCurrentTick());
            }
            online.clear();
        }
        scheduler.shutdown();
        asyncScheduler.shutdown();
        Bukkit.setServer(null);
    }

    void unregisterPlugin(Plugin plugin) {
        servicesManager.unregisterAll(plugin);
        messenger.unregisterAll(plugin);
        asyncScheduler.cancelTasks(plugin);
    }

    // ---- Server ----

    @Override
    public String getName() {
        return "Standin";
    }

    @Override
    public String getBukkitVersion() {
        return MINECRAFT_VERSION + "-R0.1-SNAPSHOT";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean getOnlineMode() {
        return onlineMode;
    }

    @Override
    public String getIp() {
        return "";
    }

    @Override
    public int getPort() {
        // A fixed port, where a real server reports the port it is configured with.
        return 25565;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        return new StandinPlayerProfile(uniqueId, name);
    }

    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) {
            return found;
        }
        String lowerName = name.toLowerCase(Locale.ROOT);
        int delta = Integer.MAX_VALUE;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lowerName)) {
                int curDelta = Math.abs(player.getName().length() - lowerName.length());
                if (curDelta < delta) {
                    found = player;
                    delta = curDelta;
                }
                if (curDelta == 0) {
                    break;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID uuid) {
        synchronized (online) {
            return online.get(uuid);
        }
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = getPlayer(uuid);
        if (player != null) {
            return player;
        }
        StandinPlayer seen = known.get(uuid);
        return new StandinOfflinePlayer(this, uuid, seen == null ? null : seen.getName());
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        OfflinePlayer cached = getOfflinePlayerIfCached(name);
        if (cached != null) {
            return cached;
        }
        // The offline-mode id is used here even when online mode is on, while a real server in
        // online mode looks the profile up instead.
        return new StandinOfflinePlayer(this, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        Player player = getPlayerExact(name);
        if (player != null) {
            return player;
        }
        for (StandinPlayer seen : known.values()) {
            if (seen.getName().equalsIgnoreCase(name)) {
                return new StandinOfflinePlayer(this, seen.getUniqueId(), seen.getName());
            }
        }
        return null;
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        List<OfflinePlayer> players = new ArrayList<>();
        for (UUID uuid : known.keySet()) {
            players.add(getOfflinePlayer(uuid));
        }
        return players.toArray(new OfflinePlayer[0]);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (online) {
            // A snapshot copied under the lock, so later joins and quits do not show in it, unlike
            // the server's own collection, which is a live unmodifiable view.
            return List.copyOf(online.values());
        }
    }

    @Override
    public boolean isPrimaryThread() {
        return scheduler.isMainThread();
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (commandMap.dispatch(sender, commandLine)) {
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public CommandMap getCommandMap() {
        return commandMap;
    }

    /**
     * Not part of the API: a server sends its players the changed command list, found by reflection. Here commands and
     * completions read the command map itself and players have no client, so there is nothing to send.
     */
    public void syncCommands() {
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand pluginCommand ? pluginCommand : null;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    @Override
    public World getWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equalsIgnoreCase(name)) {
                return world;
            }
        }
        return null;
    }

    @Override
    public int getViewDistance() {
        // A fixed view distance, where a real server returns the configured one.
        return 10;
    }

    @Override
    public StandinScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public StandinPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 (" + size + ")");
        }
        return new StandinInventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public KeyedBossBar createBossBar(NamespacedKey key, String title, BarColor color, BarStyle style, BarFlag... flags) {
        // a bar made under a key already in use takes its place, as the server's own does
        StandinBossBar bar = new StandinBossBar(key, title, color, style);
        // The flags argument is dropped and the new bar gets none of them, while Bukkit's server
        // adds each given flag to the bar it makes.
        bossBars.put(key, bar);
        return bar;
    }

    @Override
    public Iterator<KeyedBossBar> getBossBars() {
        return new ArrayList<KeyedBossBar>(bossBars.values()).iterator();
    }

    @Override
    public KeyedBossBar getBossBar(NamespacedKey key) {
        return bossBars.get(key);
    }

    @Override
    public boolean removeBossBar(NamespacedKey key) {
        StandinBossBar bar = bossBars.remove(key);
        if (bar == null) {
            return false;
        }
        bar.removeAll();
        return true;
    }

    @Override
    public RegionScheduler getRegionScheduler() {
        return regionScheduler;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return globalRegionScheduler;
    }

    @Override
    public AsyncScheduler getAsyncScheduler() {
        return asyncScheduler;
    }
}
