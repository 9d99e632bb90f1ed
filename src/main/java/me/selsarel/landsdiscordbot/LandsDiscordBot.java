/*
 * Starts and stops the Discord side of the plug-in. onEnable first sets the static instance, then
 * on the main thread builds, in order: the config, the framework hub, the economy, the languages,
 * the channel store with its saved data, the GUI files, the account links and the claim
 * integrations. Next an async task logs the bot in and hands back to the main thread to register
 * listeners, start the channel sync and register the in-game command. onDisable stops things
 * roughly in reverse order. Its null checks cover an enable that stopped partway and a login that
 * never finished.
 */
package me.selsarel.landsdiscordbot;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import me.selsarel.core.Bot;
import me.selsarel.core.messages.MessageConfiguration;
import me.selsarel.lands.api.LandsIntegration;
import me.selsarel.landsdiscordbot.discord.ChannelsManager;
import me.selsarel.landsdiscordbot.discord.StatusUpdater;
import me.selsarel.landsdiscordbot.prompt.ChatInputPrompt;
import me.selsarel.landsdiscordbot.prompt.ChatListener;
import me.selsarel.landsdiscordbot.api.manager.Linkmanager;
import me.selsarel.landsdiscordbot.base.BaseComponent2;
import me.selsarel.landsdiscordbot.base.listener.DiscordListener;
import me.selsarel.landsdiscordbot.base.listeners.ChannelEventListener;
import me.selsarel.landsdiscordbot.base.listeners.PlayerConnectionListener;
import me.selsarel.landsdiscordbot.commands.ingame.RootCommand;
import me.selsarel.landsdiscordbot.commands.land.LandCommand;
import me.selsarel.landsdiscordbot.commands.nation.NationCommand;
import me.selsarel.landsdiscordbot.config.ConfigManager;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.gui.menu.files.BedrockGui;
import me.selsarel.landsdiscordbot.core.gui.menu.files.GuiFile;
import me.selsarel.landsdiscordbot.economy.CurrencyFormat;
import me.selsarel.landsdiscordbot.economy.ExperienceEconomy;
import me.selsarel.landsdiscordbot.economy.ItemEconomy;
import me.selsarel.landsdiscordbot.economy.LevelEconomy;
import me.selsarel.landsdiscordbot.economy.VaultEconomy;
import me.selsarel.landsdiscordbot.framework.gui.menu.bedrock.FormFile;
import me.selsarel.landsdiscordbot.framework.gui.menu.bedrock.FormPlayer;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.lib.integration.claims.block.BlockProtectionRegistry;
import me.selsarel.landsdiscordbot.linkmanagers.Default;
import me.selsarel.landsdiscordbot.linkmanagers.DiscordSRV;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenuListener;
import me.selsarel.landsdiscordbot.protection.LandsRegionManager;
import me.selsarel.landsdiscordbot.storage.DataManager;
import me.selsarel.landsdiscordbot.storage.JsonChannelStorage;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.dv8tion.jda.api.requests.RestConfig;
import net.dv8tion.jda.api.utils.Compression;
import net.dv8tion.jda.api.utils.MemberCachePolicy;
import net.dv8tion.jda.api.utils.SessionControllerAdapter;
import net.dv8tion.jda.api.utils.cache.CacheFlag;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Main class of the plug-in: starts the framework hub, the language files, the channel store, the
 * account links and the Discord bot, and stops them again.
 */
public class LandsDiscordBot extends JavaPlugin {
    /**
     * Set first in onEnable; log() reads it without a check, so calling log before onEnable throws
     * a NullPointerException.
     */
    private static LandsDiscordBot plugin;

    private ConfigManager configuration;
    private CorePlugin core;
    private JsonChannelStorage database;
    private Linkmanager linkmanager;
    private LandsIntegration lands;
    /**
     * Volatile because the async login task writes it while the main thread reads it in the
     * scheduled task and in onDisable; it stays null when the login fails or has not finished.
     */
    private volatile JDA jda;
    private ChannelsManager channelsManager;
    /**
     * Filled only by startComponents, so it stays empty when the login fails.
     */
    private final Collection<BaseComponent2> listeners = new ArrayList<>();

    public static LandsDiscordBot getPlugin() {
        return plugin;
    }

    public static void log(Level level, String message) {
        plugin.getLogger().log(level, message);
    }

    @Override
    public void onEnable() {
        plugin = this;

        // Must come before the hub, whose constructor reads the configuration while building its
        // services.
        this.configuration = ConfigManager.create(this);
        // The hub constructor throws IllegalStateException if a hub already exists in this
        // process; the resource id is the name lower-cased with Locale.ROOT, e.g.
        // "LandsDiscordBot" gives "landsdiscordbot".
        this.core = new CorePlugin(this, getName().toLowerCase(Locale.ROOT));
        // Vault's economy when it is present and enabled in the config, else experience, levels or
        // the item currency.
        CurrencyFormat.setupEconomy(economy -> new VaultEconomy((Economy) economy), type -> switch (type) {
            case "exp" -> new ExperienceEconomy();
            case "level" -> new LevelEconomy();
            // Any other value, including a misspelt one, falls back to the item currency.
            default -> new ItemEconomy();
        });

        Language.loadLanguages(this, configuration.getString("general.language"), new String[0]);

        // Handed to the hub before anything loads, so the hub's getPlayerCacheManager returns this
        // store from here on.
        this.database = new JsonChannelStorage();
        this.core.setDatabase(this.database);
        // Stored trust groups are registered before players load, as each player takes its groups
        // from the registry.
        this.database.initStorage();
        this.database.getStorage().loadAll();
        this.database.loadPlayerCache();

        // The GUI files: chest menus for everyone, forms for Bedrock players when Floodgate is present.
        BedrockGui.init(this, configuration.getString("general.language"), name -> new GuiFile(this, name));
        if (FormPlayer.isSupported(this)) {
            FormPlayer.loadInstances(this, configuration.getString("general.language"), name -> new FormFile(this, name));
        }
        ChatInputPrompt.initFactory(this);

        // Checks only whether a plug-in named DiscordSRV is loaded, not whether it is enabled.
        this.linkmanager = Bukkit.getPluginManager().getPlugin("DiscordSRV") != null ? new DiscordSRV() : new Default();
        this.lands = LandsIntegration.of(this);

        // Claim checks across the claim plug-ins present; they are enabled once all plug-ins are.
        String flagName = configuration.getString("integration.flag.name");
        // An unset or empty flag name is passed as null.
        LandsRegionManager regionManager = new LandsRegionManager(this, flagName == null || flagName.isEmpty() ? null : flagName,
                configuration.parseBoolean("integration.allow-trusted"), configuration.parseBoolean("integration.global-regions"));
        regionManager.loadProviders();
        regionManager.enableProviders();
        new BlockProtectionRegistry().loadIntegrations();

        this.channelsManager = new ChannelsManager();

        // The login talks to Discord, so it runs off the main thread; the bot's parts follow on
        // the main thread once the client exists.
        CorePlugin.getScheduler().runTaskAsync(() -> {
            try {
                this.jda = buildJda();
            } catch (Throwable e) {
                log(Level.SEVERE, "Failed to log in the Discord bot. Check the option bot.token in config.yml.");
                e.printStackTrace();
                return;
            }

            try {
                // Runs on the main thread because Bukkit listener and command registration belong
                // there.
                CorePlugin.getScheduler().runTask(() -> {
                    // Disabled while logging in: the client is not needed any more.
                    if (!isEnabled()) {
                        // Closes the fresh connection so no gateway session outlives the plug-in.
                        this.jda.shutdown();
                        return;
                    }

                    startComponents();
                });
            } catch (RuntimeException e) {
                // Already disabled: the scheduler refuses the task.
                this.jda.shutdown();
            }
        });
    }

    private JDA buildJda() {
        String token = configuration.getString("bot.token");
        // MESSAGE_CONTENT and GUILD_MEMBERS are privileged intents that must also be switched on
        // for the bot in Discord's developer portal; MemberCachePolicy.ALL needs GUILD_MEMBERS.
        JDABuilder builder = JDABuilder.createDefault(token,
                        GatewayIntent.GUILD_MESSAGES,
                        GatewayIntent.MESSAGE_CONTENT,
                        GatewayIntent.GUILD_MEMBERS)
                .setMemberCachePolicy(MemberCachePolicy.ALL)
                .enableCache(CacheFlag.MEMBER_OVERRIDES)
                .addEventListeners(new DiscordListener());

        String restUrl = configuration.getString("bot.connection.rest-url");
        if (restUrl != null && !restUrl.isEmpty()) {
            // Adds a missing trailing slash, e.g. a base ending in "/api" becomes "/api/", so
            // request routes are appended after it.
            builder.setRestConfig(new RestConfig().setBaseUrl(restUrl.endsWith("/") ? restUrl : restUrl + "/"));
        }

        String gatewayUrl = configuration.getString("bot.connection.gateway-url");
        if (gatewayUrl != null && !gatewayUrl.isEmpty()) {
            builder.setSessionController(new SessionControllerAdapter() {
                @NotNull
                @Override
                public String getGateway() {
                    // Returned exactly as configured, with no slash handling.
                    return gatewayUrl;
                }
            });
            builder.setCompression(Compression.NONE);
        }

        return builder.build();
    }

    /**
     * Builds the Bukkit listeners, starts the channel sync and registers the in-game command.
     */
    private void startComponents() {
        listeners.add(new ChannelEventListener());
        listeners.add(new PlayerConnectionListener());

        for (BaseComponent2 component : listeners) {
            // Components that are disabled, or are not Bukkit listeners, stay in the list but
            // receive no events.
            if (component.isEnabled() && component instanceof Listener) {
                Bukkit.getPluginManager().registerEvents((Listener) component, this);
            }
        }

        // Registered whatever the components' state.
        Bukkit.getPluginManager().registerEvents(new ChestMenuListener(), this);
        Bukkit.getPluginManager().registerEvents(new ChatListener(), this);

        // Started after the listeners are registered.
        channelsManager.start();
        new RootCommand();
    }

    /**
     * Runs once the bot is logged in: the Discord side of the plug-in.
     */
    public void load() {
        // Must run before the lines below, which reach the bot through Bot.getInstance(); jda is
        // null if this is called before the login has finished.
        Bot.init(jda, getName());
        MessageConfiguration.loadLanguages(getDataFolder().getAbsolutePath() + File.separator + "Language", configuration.getString("general.language"));
        Bot.getInstance().getMessageSender().registerCommands(null, new LandCommand(), new NationCommand());
        new StatusUpdater(this);
    }

    @Override
    public void onDisable() {
        // Stopped before saving, so the saved state is the last one.
        if (channelsManager != null) {
            channelsManager.stop();
            channelsManager.saveChannels();
        }

        if (database != null) {
            // The store writes on its own thread, one task after another: wait until the channels
            // are written.
            try {
                // The empty task on the store's executor finishes only after the writes queued
                // before it. A timeout after 10 seconds, or a failure, is logged and the shutdown
                // goes on.
                CompletableFuture.runAsync(() -> {
                }, database.executor).get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                log(Level.WARNING, "Failed to await the saving of the channels.");
            }

            // Runs after the wait, so it follows the channel writes.
            database.savePlayerCache();
        }

        if (Bot.getInstance() != null) {
            try {
                // The bot wrapper shuts down before the client it was built on.
                Bot.getInstance().shutdown();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        if (jda != null) {
            jda.shutdown();

            try {
                // Gives the client 5 seconds to close cleanly, then cancels whatever is still
                // pending.
                if (!jda.awaitShutdown(Duration.ofSeconds(5))) {
                    jda.shutdownNow();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the server thread's callers.
                Thread.currentThread().interrupt();
            }
        }

        if (core != null) {
            core.shutdown();
        }

        if (database != null) {
            // Closed last, after the player cache is saved and the hub's tasks have stopped.
            database.close();
        }
    }

    public JDA getJda() {
        return jda;
    }

    public ConfigManager getConfiguration() {
        return configuration;
    }

    public ChannelsManager getChannelsManager() {
        return channelsManager;
    }

    public DataManager getDatabase() {
        return database;
    }

    public Linkmanager getLinkmanager() {
        return linkmanager;
    }

    public LandsIntegration getLands() {
        return lands;
    }

    public Collection<BaseComponent2> getListeners() {
        // A read-only view, so components added later still show through it.
        return Collections.unmodifiableCollection(listeners);
    }
}
