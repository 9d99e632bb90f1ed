// Stand-in server: the launcher - loads the land-claim stand-in and the plug-in(s) of plugin.yml from the classpath, enables them and runs console commands.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

import standin.discord.DiscordStandIn;

public final class Launcher {
    /** The land-claim stand-in, loaded first when it is on the classpath. */
    public static final String LANDS_MAIN = "standin.lands.LandsPlugin";
    private static final List<Consumer<Path>> beforeEnableHooks = new CopyOnWriteArrayList<>();
    private static final List<PluginDescriptionFile> extraPlugins = new CopyOnWriteArrayList<>();

    private Launcher() {
    }

    /** Registers a hook run with the plug-in's data folder (holding config.yml) after loading and before enabling, e.g. to start a Discord stand-in and write its addresses into config.yml. */
    public static void beforeEnable(Consumer<Path> hook) {
        beforeEnableHooks.add(hook);
    }

    public static void clearBeforeEnableHooks() {
        beforeEnableHooks.clear();
    }

    /** Loads another stand-in plug-in (e.g. DiscordSRV) with the next start, after the land-claim stand-in. */
    public static void addPlugin(String name, String mainClass) {
        extraPlugins.add(new PluginDescriptionFile(name, "standin", mainClass));
    }

    /**
     * A hook that points the plug-in's config.yml at the Discord stand-in: token, REST and gateway addresses, land-chat
     * category. The lines are edited in place, as a person would, so the file keeps its layout.
     */
    public static Consumer<Path> pointAt(DiscordStandIn discord, String categoryId) {
        Map<String, String> values = Map.of("token", "'stand-in-token'", "rest-url", "'" + discord.getRestUrl() + "'",
                "gateway-url", "'" + discord.getGatewayUrl() + "'", "id", categoryId);
        return folder -> {
            Path file = folder.resolve("config.yml");
            try {
                List<String> lines = new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8));
                for (Map.Entry<String, String> value : values.entrySet()) {
                    for (int i = 0; i < lines.size(); i++) {
                        String line = lines.get(i);
                        if (line.trim().startsWith(value.getKey() + ":")) {
                            lines.set(i, line.substring(0, line.indexOf(value.getKey())) + value.getKey() + ": " + value.getValue());
                            break;
                        }
                    }
                }
                Files.write(file, lines, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    /** Usage: {@code java standin.server.Launcher [runDir]}; reads console commands from stdin until "stop" or end of input, then ends the process. */
    public static void main(String[] args) throws Exception {
        DiscordStandIn discord = new DiscordStandIn().start();
        beforeEnable(pointAt(discord, discord.addChannel("Land Chats", 4, null)));
        System.out.println("Discord stand-in: REST " + discord.getRestUrl() + ", gateway " + discord.getGatewayUrl());
        Handle handle = start(Path.of(args.length > 0 ? args[0] : "run"));
        try {
            handle.runConsole(System.in);
        } finally {
            discord.stop();
        }
        // As a server does once stopped: threads the plug-ins leave behind do not keep the process up.
        System.exit(0);
    }

    /** Starts a server on the run directory, loads and enables the plug-ins and returns at once; console output goes to stdout. */
    public static Handle start(Path runDir) throws Exception {
        return start(runDir, System.out);
    }

    public static Handle start(Path runDir, PrintStream consoleOut) throws Exception {
        Path pluginsDir = runDir.toAbsolutePath().resolve("plugins");
        Files.createDirectories(pluginsDir);
        StandinServer server = new StandinServer(consoleOut);
        configureLogging(server.getLogger(), consoleOut);
        Handle handle = new Handle(server);
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : Launcher.class.getClassLoader();
            JavaPluginLoader loader = new JavaPluginLoader(server);
            List<PluginDescriptionFile> descriptions = new ArrayList<>();
            if (isPresent(LANDS_MAIN, classLoader)) {
                descriptions.add(new PluginDescriptionFile("Lands", "standin", LANDS_MAIN));
            }
            descriptions.addAll(extraPlugins);
            descriptions.addAll(readDescriptions(classLoader));
            // Plug-ins load and enable in this list's order. plugin.yml's depend, softdepend and
            // loadbefore are not consulted, unlike Bukkit, which orders plug-ins by them.
            for (PluginDescriptionFile description : descriptions) {
                File dataFolder = pluginsDir.resolve(description.getName()).toFile();
                server.getLogger().info("[" + description.getName() + "] Loading " + description.getFullName());
                JavaPlugin plugin = loader.loadPlugin(description, dataFolder, classLoader);
                server.getPluginManager().addPlugin(plugin);
                server.getScheduler().callOnMain(() -> {
                    plugin.onLoad();
                    return null;
                });
                handle.plugins.add(plugin);
            }
            Plugin main = handle.getPlugin();
            if (main != null) {
                Files.createDirectories(main.getDataFolder().toPath());
                // As after a first start: the bundled config.yml is in place for the hooks to edit.
                if (main.getResource("config.yml") != null) {
                    main.saveDefaultConfig();
                }
                for (Consumer<Path> hook : beforeEnableHooks) {
                    hook.accept(main.getDataFolder().toPath());
                }
            }
            // Every plug-in is enabled here in one main-thread task, whatever plugin.yml's load
            // says. Bukkit enables STARTUP plug-ins before the worlds load and POSTWORLD ones
            // after.
            server.getScheduler().callOnMain(() -> {
                for (Plugin plugin : handle.plugins) {
                    registerCommands(server, plugin);
                    server.getPluginManager().enablePlugin(plugin);
                }
                return null;
            });
            server.getLogger().info("Done! For help, type \"help\"");
            return handle;
        } catch (Exception | Error e) {
            handle.stop();
            throw e;
        }
    }

    private static boolean isPresent(String className, ClassLoader classLoader) {
        try {
            Class.forName(className, false, classLoader);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static List<PluginDescriptionFile> readDescriptions(ClassLoader classLoader) throws IOException, InvalidDescriptionException {
        List<PluginDescriptionFile> result = new ArrayList<>();
        Set<URL> seen = new LinkedHashSet<>(Collections.list(classLoader.getResources("plugin.yml")));
        for (URL url : seen) {
            try (InputStream in = url.openStream()) {
                PluginDescriptionFile description = new PluginDescriptionFile(in);
                // A plugin.yml whose main class is not on the classpath is skipped without a
                // message. Bukkit logs a failure to load that plug-in.
                if (isPresent(description.getMain(), classLoader)) {
                    result.add(description);
                }
            }
        }
        return result;
    }

    /** Makes PluginCommands of plugin.yml's commands (description, usage, aliases, permission) and registers them under the plug-in's name. */
    private static void registerCommands(StandinServer server, Plugin plugin) {
        List<Command> commands = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            if (entry.getKey().contains(":")) {
                server.getLogger().severe("Could not load command " + entry.getKey() + " for plugin " + plugin.getName() + ": Illegal Characters");
                continue;
            }
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            Map<String, Object> data = entry.getValue();
            if (data.get("description") != null) {
                command.setDescription(data.get("description").toString());
            }
            if (data.get("usage") != null) {
                command.setUsage(data.get("usage").toString());
            }
            List<String> aliases = new ArrayList<>();
            Object aliasData = data.get("aliases");
            if (aliasData instanceof List<?> list) {
                list.forEach(alias -> aliases.add(alias.toString()));
            } else if (aliasData != null) {
                aliases.add(aliasData.toString());
            }
            // Aliases holding a colon are dropped silently here, while Bukkit logs each one as an
            // illegal alias.
            aliases.removeIf(alias -> alias.contains(":"));
            command.setAliases(aliases);
            if (data.get("permission") != null) {
                command.setPermission(data.get("permission").toString());
            }
            if (data.get("permission-message") != null) {
                command.setPermissionMessage(data.get("permission-message").toString());
            }
            commands.add(command);
        }
        if (!commands.isEmpty()) {
            server.getCommandMap().registerAll(plugin.getName(), commands);
        }
    }

    private static void configureLogging(Logger logger, PrintStream out) {
        for (java.util.logging.Handler handler : logger.getHandlers()) {
            logger.removeHandler(handler);
        }
        StreamHandler handler = new StreamHandler(out, new Formatter() {
            @Override
            public String format(LogRecord record) {
                StringBuilder line = new StringBuilder(String.format("[%1$tT %2$s]: %3$s%n", record.getMillis(), record.getLevel().getName(), formatMessage(record)));
                if (record.getThrown() != null) {
                    java.io.StringWriter trace = new java.io.StringWriter();
                    record.getThrown().printStackTrace(new java.io.PrintWriter(trace));
                    line.append(trace);
                }
                return line.toString();
            }
        }) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        };
        handler.setLevel(Level.ALL);
        logger.addHandler(handler);
        logger.setUseParentHandlers(false);
    }

    /** A running server: its plug-ins, console commands, players, and stop. */
    public static final class Handle implements AutoCloseable {
        private final StandinServer server;
        private final List<Plugin> plugins = new ArrayList<>();
        private boolean stopped;

        private Handle(StandinServer server) {
            this.server = server;
        }

        public StandinServer getServer() {
            return server;
        }

        /** The plug-in of plugin.yml (the first one when there are several). */
        public JavaPlugin getPlugin() {
            for (Plugin plugin : plugins) {
                String main = plugin.getDescription().getMain();
                if (!main.equals(LANDS_MAIN) && extraPlugins.stream().noneMatch(extra -> extra.getMain().equals(main))) {
                    return (JavaPlugin) plugin;
                }
            }
            return null;
        }

        public Plugin getPlugin(String name) {
            return server.getPluginManager().getPlugin(name);
        }

        /** Runs a console line (with or without a leading slash) on the main thread; false for an unknown command or a failure. */
        public boolean dispatch(String line) {
            String command = line.trim();
            if (command.startsWith("/")) {
                command = command.substring(1);
            }
            if (command.isEmpty()) {
                return false;
            }
            String commandLine = command;
            try {
                return server.getScheduler().callOnMain(() -> {
                    StandinConsoleSender console = server.getConsoleSender();
                    if (console.isConversing()) {
                        console.acceptConversationInput(line);
                        return true;
                    }
                    try {
                        return server.dispatchCommand(console, commandLine);
                    } catch (CommandException ex) {
                        server.getLogger().log(Level.SEVERE, "Command exception: /" + commandLine, ex);
                        return false;
                    }
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** Creates a player with the name and joins it (fires PlayerJoinEvent). */
        public StandinPlayer join(String name) {
            return server.join(name);
        }

        /** Runs console lines from the stream until "stop" or end of input, then stops. */
        public void runConsole(InputStream in) throws IOException {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().equalsIgnoreCase("stop") || line.trim().equalsIgnoreCase("/stop")) {
                        break;
                    }
                    if (!line.isBlank()) {
                        dispatch(line);
                    }
                }
            } finally {
                stop();
            }
        }

        /** Disables all plug-ins in reverse load order, then stops the tick loop. Safe to call twice. */
        public synchronized void stop() {
            if (stopped) {
                return;
            }
            stopped = true;
            server.getLogger().info("Stopping server");
            try {
                server.getScheduler().callOnMain(() -> {
                    server.getPluginManager().disablePlugins();
                    for (Plugin plugin : plugins) {
                        server.unregisterPlugin(plugin);
                    }
                    server.getCommandMap().clearCommands();
                    return null;
                });
            } catch (Exception e) {
                server.getLogger().log(Level.SEVERE, "Error while stopping the server", e);
            } finally {
                server.shutdown();
            }
        }

        @Override
        public void close() {
            stop();
        }
    }
}
