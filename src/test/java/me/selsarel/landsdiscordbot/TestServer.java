package me.selsarel.landsdiscordbot;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.configuration.file.YamlConfiguration;

import standin.discord.DiscordStandIn;
import standin.server.Launcher;

/**
 * The plug-in as a server runs it: the stand-in server loads it through plugin.yml (with the land-claim and DiscordSRV
 * stand-ins present), its config points the bot at a Discord stand-in with a land-chat category, and the console is
 * kept for the test to read.
 */
final class TestServer implements AutoCloseable {
    final DiscordStandIn discord;
    final String categoryId;
    final Launcher.Handle server;
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();

    private TestServer(Path dir, boolean discordSrv, BiConsumer<DiscordStandIn, Path> beforeEnable) throws Exception {
        discord = new DiscordStandIn().start();
        categoryId = discord.addChannel("Land Chats", 4, null);
        Launcher.clearBeforeEnableHooks();
        Launcher.beforeEnable(Launcher.pointAt(discord, categoryId));
        Launcher.beforeEnable(folder -> beforeEnable.accept(discord, folder));
        if (discordSrv) {
            Launcher.addPlugin("DiscordSRV", "github.scarsz.discordsrv.DiscordSRV");
        }
        server = Launcher.start(dir, new PrintStream(console, true, StandardCharsets.UTF_8));
    }

    static TestServer start(Path dir) throws Exception {
        return new TestServer(dir, true, (discord, folder) -> { });
    }

    /** Starts with or without the DiscordSRV stand-in; the hook runs with the plug-in's data folder before it is enabled. */
    static TestServer start(Path dir, boolean discordSrv, BiConsumer<DiscordStandIn, Path> beforeEnable) throws Exception {
        return new TestServer(dir, discordSrv, beforeEnable);
    }

    /** Starts with a hook that runs on the plug-in's data folder (config.yml in place) before the plug-in is enabled. */
    static TestServer start(Path dir, Consumer<Path> beforeEnable) throws Exception {
        return new TestServer(dir, true, (discord, folder) -> beforeEnable.accept(folder));
    }

    /** Starts with further config.yml settings, made once the Discord stand-in runs (e.g. the id of a channel it holds). */
    static TestServer start(Path dir, Function<DiscordStandIn, Map<String, Object>> settings) throws Exception {
        return new TestServer(dir, true, (discord, folder) -> {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(folder.resolve("config.yml").toFile());
            settings.apply(discord).forEach(config::set);
            try {
                config.save(folder.resolve("config.yml").toFile());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Waits until the bot is ready: its slash commands are registered. */
    boolean awaitBot() throws InterruptedException {
        return discord.await(d -> d.registeredCommands().size() >= 2, 30_000);
    }

    String console() {
        synchronized (console) {
            return console.toString(StandardCharsets.UTF_8);
        }
    }

    @Override
    public void close() {
        server.stop();
        discord.stop();
    }
}
