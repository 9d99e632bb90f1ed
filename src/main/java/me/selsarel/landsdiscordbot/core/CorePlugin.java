package me.selsarel.landsdiscordbot.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.logging.Level;

import me.selsarel.chestprotect.api.protection.hook.ProtectionHook;
import me.selsarel.landsdiscordbot.compat.VersionAdapter;
import me.selsarel.landsdiscordbot.tasks.PlayerDataCache;
import me.selsarel.landsdiscordbot.skins.SkinsRestorerHook;
import me.selsarel.landsdiscordbot.base.listeners.EmptyPlayerDataCallback;
import me.selsarel.core.messages.MessageConfiguration;
import me.selsarel.landsdiscordbot.config.ConfigManager;
import me.selsarel.landsdiscordbot.core.config.roles.RolesConfig;
import me.selsarel.landsdiscordbot.core.language.placeholder.ThirdPartyParser;
import me.selsarel.landsdiscordbot.core.listener.role.RoleCallback;
import me.selsarel.landsdiscordbot.core.logging.LogSink;
import me.selsarel.landsdiscordbot.core.platform.PaperPlatform;
import me.selsarel.landsdiscordbot.core.protection.claims.chestprotect.ChestProtectHook;
import me.selsarel.landsdiscordbot.core.protection.claims.chestprotect.ChestProtectService;
import me.selsarel.landsdiscordbot.core.protection.claims.chestprotect.NoOpBlockProtection;
import me.selsarel.landsdiscordbot.core.service.economy.EconomyService;
import me.selsarel.landsdiscordbot.core.service.scheduler.TaskScheduler;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.core.tasks.task.TaskManager;
import me.selsarel.landsdiscordbot.database.core.SqlUtils;
import me.selsarel.landsdiscordbot.gui.compat.FloodgatePlatformSupport;
import me.selsarel.landsdiscordbot.gui.compat.JavaPlatformSupport;
import me.selsarel.landsdiscordbot.gui.compat.PlatformSupport;
import me.selsarel.landsdiscordbot.language.BaseCommand;
import me.selsarel.landsdiscordbot.permission.LuckPermsChecker;
import me.selsarel.landsdiscordbot.permission.PermissionChecker;
import me.selsarel.landsdiscordbot.placeholder.PlaceholderParser;
import me.selsarel.landsdiscordbot.region.DefaultRegionApi;
import me.selsarel.landsdiscordbot.region.RegionApi;
import me.selsarel.landsdiscordbot.region.RegionTrust;
import me.selsarel.landsdiscordbot.scheduler.paper.BukkitSchedulerAdapter;
import me.selsarel.landsdiscordbot.scheduler.paper.FoliaScheduler;
import me.selsarel.landsdiscordbot.server.NoOpHandler;
import me.selsarel.landsdiscordbot.server.RedisSettingsFactory;
import me.selsarel.landsdiscordbot.server.ServerNameConfig;
import me.selsarel.landsdiscordbot.server2.ServerInfo;
import me.selsarel.landsdiscordbot.server2.ServerPlatform;
import me.selsarel.landsdiscordbot.setting.ManagementSetting;
import me.selsarel.landsdiscordbot.setting.RoleSetting;
import me.selsarel.landsdiscordbot.status.TimerEntry;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Framework hub: builds the shared services once for the owning plug-in and hands them out.
 * Only one hub exists per process; it is reachable through {@link #getInstance()} once constructed.
 */
public class CorePlugin {
    /**
     * Set before the services are built. If the constructor throws later, the field stays set and
     * no new hub can be made in this process.
     */
    private static CorePlugin instance;

    private final JavaPlugin plugin;
    private final PluginCore core;
    private final ServerInfo platform;
    private final TaskScheduler scheduler;
    private final ServerNameConfig serverNameConfig;
    private final TaskManager dataCache;
    private final PlayerDataCache taskScheduler;
    private final PermissionChecker permissionHandler;
    private final PlatformSupport guiHandler;
    private final VersionAdapter versionInfo;
    private final PlaceholderParser placeholderParser;
    private final RegionApi trustedWrapper;
    private final ChestProtectService protectHandler;
    private final RoleCallback pluginListener;
    private final RolesConfig rolesConfig;
    private final String resourceId;
    private final RedisSettingsFactory cache;
    @Nullable
    private PlayerCacheManager database;
    @Nullable
    private EconomyService economyIntegration;

    /**
     * Builds the hub for the given plug-in. The main configuration ({@link ConfigManager}) must be
     * created before, since several services read it while they are built.
     *
     * @param plugin     the owning plug-in
     * @param resourceId the plug-in's resource id on its download page
     */
    public CorePlugin(@NotNull JavaPlugin plugin, @NotNull String resourceId) {
        if (instance != null) {
            throw new IllegalStateException("Already initialized");
        }

        // Published before the services exist, so getInstance can return a hub whose fields are
        // still unset while this constructor runs.
        instance = this;
        this.plugin = plugin;
        this.resourceId = resourceId;
        // PluginCore throws if one already exists. It also swaps the static log sink, so from here
        // on every static log method writes to this plug-in's logger.
        this.core = new PluginCore(plugin.getName(), plugin.getDataFolder().getAbsolutePath(), new LogSink() {
            @Override
            public void warn(@NotNull String msg) {
                plugin.getLogger().log(Level.WARNING, msg);
            }

            @Override
            public void info(@NotNull String msg) {
                plugin.getLogger().log(Level.INFO, msg);
            }

            @Override
            public void debug(@NotNull String msg) {
                // FINE is below the logger's default INFO level, so debug lines stay hidden unless
                // the level is lowered.
                plugin.getLogger().log(Level.FINE, msg);
            }

            @Override
            public void error(@NotNull String msg, @NotNull Throwable ex) {
                plugin.getLogger().log(Level.SEVERE, msg, ex);
            }
        });

        ServerPlatform type = ServerPlatform.detect();
        this.platform = new PaperPlatform(type);
        // Folia has no global main thread; every regionized server uses its region schedulers.
        this.scheduler = this.platform.isRegionized() ? new FoliaScheduler(plugin) : new BukkitSchedulerAdapter(plugin);
        this.serverNameConfig = new ServerNameConfig(plugin);
        // Redis is off: messages for other servers go nowhere.
        NoOpHandler noOpHandler = new NoOpHandler();
        // The same placeholder goes to the hub and the core, so PluginCore.isPersistentCache stays
        // false.
        this.cache = noOpHandler;
        this.core.setCache(noOpHandler);
        this.dataCache = new TaskManager();
        this.taskScheduler = new PlayerDataCache();
        // ServerVersion.current throws IllegalArgumentException if the Bukkit version has no "x.y"
        // number, which aborts construction.
        this.versionInfo = new TimerEntry(VersionAdapter.ServerVersion.current());
        this.placeholderParser = new ThirdPartyParser();
        // The plug-in defines no region settings or trustable objects of its own.
        this.trustedWrapper = new DefaultRegionApi(new RoleSetting[0], new ManagementSetting[0], Collections.emptyMap(), null, null, null, false);
        this.rolesConfig = new RolesConfig();
        // Each integration is chosen once, here. A plug-in that shows up later is not picked up by
        // this hub.
        this.protectHandler = this.platform.hasPlugin("ChestProtect") ? createChestProtectHook(plugin) : new NoOpBlockProtection();
        this.pluginListener = new EmptyPlayerDataCallback();
        this.permissionHandler = this.platform.hasPlugin("LuckPerms") ? new LuckPermsChecker() : new PermissionChecker();
        this.guiHandler = this.platform.hasPlugin("floodgate") ? new FloodgatePlatformSupport() : new JavaPlatformSupport();
        if (this.platform.hasPlugin("SkinsRestorer")) {
            // Created for the effect of its constructor; no reference is kept.
            new SkinsRestorerHook();
        }
        this.core.scheduleTasks();
    }

    /**
     * Block protections of the chest protection plug-in. The plug-in keeps no trust holders of its
     * own, so no protection is bound to one.
     */
    private static ChestProtectService createChestProtectHook(@NotNull JavaPlugin plugin) {
        ChestProtectHook hook = new ChestProtectHook(new ProtectionHook()) {
            @Override
            protected RegionTrust getHolderAt(@NotNull Location location) {
                return null;
            }
        };
        // The hook is registered with the chest protection plug-in and, separately, as an event
        // listener of this plug-in.
        hook.registerHook();
        Bukkit.getPluginManager().registerEvents(hook, plugin);
        return hook;
    }

    public static CorePlugin getInstance() {
        return instance;
    }

    // ---------------------------------------------------------------------------------------------
    // Logging: the same sink as the lower core

    public static void logError(String msg, Throwable ex) {
        PluginCore.logError(msg, ex);
    }

    public static void logWarning(String msg) {
        PluginCore.logWarn(msg);
    }

    public static void logInfo(String msg) {
        PluginCore.logInfo(msg);
    }

    public static void logDebug(String msg) {
        PluginCore.logDebug(msg);
    }

    public static void logWithPrefix(String tag, String msg) {
        // Example: tag "Config" and msg "loaded" log "[Config] loaded" at INFO.
        PluginCore.logInfo("[" + tag + "] " + msg);
    }

    /**
     * Appends the lines to changelog.txt in the plug-in's data folder, one line each.
     */
    public static void appendChangelog(@NotNull Plugin plugin, String... lines) {
        File folder = plugin.getDataFolder();
        // The result is not checked. If the folder cannot be made, opening the file fails and the
        // error is logged below.
        folder.mkdirs();

        // Append mode keeps earlier lines. The encoding is always UTF-8, while the line separator
        // is the platform's.
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(folder, "changelog.txt"), true), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                writer.write(line);
                writer.write(System.lineSeparator());
            }
        } catch (Exception e) {
            // Failures are logged, not thrown, so the caller carries on.
            logError("Failed to write changelog.", e);
        }
    }

    public static void disableHikariLogs() {
        SqlUtils.configureLogging();
    }

    // ---------------------------------------------------------------------------------------------
    // Scheduling and platform

    public static TaskScheduler getScheduler() {
        // The static accessors read the single hub and throw NullPointerException before it is
        // constructed.
        return instance.scheduler;
    }

    /**
     * Runs the task once, off the main thread when async is set.
     */
    public static void scheduleTask(@NotNull Runnable runnable, boolean async) {
        if (async) {
            instance.scheduler.runTaskAsync(runnable);
        } else {
            instance.scheduler.runTask(runnable);
        }
    }

    public static ServerInfo getPlatform() {
        return instance.platform;
    }

    public static ServerInfo getServerInfo() {
        return instance.platform;
    }

    // ---------------------------------------------------------------------------------------------
    // Services

    public JavaPlugin getPlugin() {
        return plugin;
    }

    /**
     * The player cache manager the plug-in handed in; null until then.
     */
    public PlayerCacheManager getPlayerCacheManager() {
        return database;
    }

    public void setDatabase(@NotNull PlayerCacheManager database) {
        this.database = database;
    }

    public PlayerDataCache getPlayerDataCache() {
        return taskScheduler;
    }

    public ConfigManager getConfiguration() {
        // Not held by the hub; null until ConfigManager.create has run.
        return ConfigManager.getInstance();
    }

    public PermissionChecker getPermissionHandler() {
        return permissionHandler;
    }

    public String getPermPrefix() {
        // Locale.ROOT keeps the lowercasing independent of the server locale. A plug-in named
        // "LandsDiscordBot" gives "landsdiscordbot".
        return plugin.getName().toLowerCase(java.util.Locale.ROOT);
    }

    public String getPermission(@NotNull String suffix) {
        // Example: suffix "admin" gives "landsdiscordbot.admin" for that plug-in.
        return getPermPrefix() + "." + suffix;
    }

    public PlaceholderParser getPlaceholderParser() {
        return placeholderParser;
    }

    public VersionAdapter getVersionAdapter() {
        return versionInfo;
    }

    public RegionApi getRegionApi() {
        return trustedWrapper;
    }

    public RedisSettingsFactory getRedisSettingsFactory() {
        return cache;
    }

    /**
     * This server's name: the one set in server-name.yml, else the platform's own.
     */
    public String getPlatformName() {
        String name = serverNameConfig.getServerName();
        // Only a null name falls back to the platform's name.
        return name != null ? name : Bukkit.getServer().getName();
    }

    public PlatformSupport getPlatformSupport() {
        return guiHandler;
    }

    public TaskManager getTaskManager() {
        return dataCache;
    }

    public ChestProtectService getProtectHandler() {
        return protectHandler;
    }

    @Nullable
    public EconomyService getEconomyIntegration() {
        return economyIntegration;
    }

    public void setEconomyIntegration(@Nullable EconomyService economyIntegration) {
        this.economyIntegration = economyIntegration;
    }

    public ServerNameConfig getServerNameConfig() {
        return serverNameConfig;
    }

    public RoleCallback getRoleCallback() {
        return pluginListener;
    }

    /**
     * The hub itself carries the plug-in's resource id.
     */
    public CorePlugin getPluginWrapper() {
        return this;
    }

    public String getResourceId() {
        return resourceId;
    }

    /**
     * The hub sends the framework's prompts.
     */
    public CorePlugin getPlayerHandler() {
        return this;
    }

    /**
     * Sends the message to the sender, with the keys replaced by the texts.
     */
    public void sendMessage(@NotNull CommandSender sender, @NotNull BaseCommand message, String[] keys, String[] texts) {
        message.runConsole(sender, keys, texts);
    }

    public CorePlugin getMessageHandler() {
        return this;
    }

    /**
     * Reloads the Discord texts, once they have been loaded.
     */
    public void reload() {
        // MessageConfiguration has no default instance before the first load. This method only
        // re-reads and never does that first load.
        if (MessageConfiguration.getDefaultInstance() != null) {
            MessageConfiguration.loadLanguages(plugin.getDataFolder().getAbsolutePath() + File.separator + "Language", getConfiguration().getString("general.language"));
        }
    }

    /**
     * Re-reads the settings files: the server name and the role settings.
     */
    public void reloadSettings() {
        serverNameConfig.reload();
        rolesConfig.reload();
    }

    /**
     * Logs every cached player out, so their state is built anew when they are loaded again.
     */
    public void resetAll() {
        // Does nothing before setDatabase.
        if (database != null) {
            database.resetPlayers();
        }
    }

    /**
     * Stops the hub's tasks and closes its caches.
     */
    public void shutdown() {
        // core.shutdown runs last; it stops the static scheduler and closes every ExpiringCache
        // and the core's backend. instance is not cleared, so no new hub can be built afterwards.
        taskScheduler.stop();
        dataCache.shutdown();
        core.shutdown();
    }
}
