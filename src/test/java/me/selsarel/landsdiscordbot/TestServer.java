package me.selsarel.landsdiscordbot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BiConsumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
        // Type 4 is a Discord channel category. Land chats are placed under it.
        categoryId = discord.addChannel("Land Chats", 4, null);
        // The launcher's hooks are static. Clearing them stops hooks from an earlier test running
        // again.
        Launcher.clearBeforeEnableHooks();
        // The pointer to Discord is added first and the test's hook second. A config the test
        // writes therefore lands after the bot's settings.
        Launcher.beforeEnable(Launcher.pointAt(discord, categoryId));
        Launcher.beforeEnable(folder -> beforeEnable.accept(discord, folder));
        if (discordSrv) {
            Launcher.addPlugin("DiscordSRV", "github.scarsz.discordsrv.DiscordSRV");
        }
        // The console goes to an auto-flushing UTF-8 stream, so console() shows output up to the
        // moment of a failure.
        server = Launcher.start(dir, new PrintStream(console, true, StandardCharsets.UTF_8));
    }

    static TestServer start(Path dir) throws Exception {
        return new TestServer(dir, true, (discord, folder) -> { });
    }

    /** Starts with or without the DiscordSRV stand-in; the hook runs with the plug-in's data folder before it is enabled. */
    static TestServer start(Path dir, boolean discordSrv, BiConsumer<DiscordStandIn, Path> beforeEnable) throws Exception {
        return new TestServer(dir, discordSrv, beforeEnable);
    }

    /** Sets the keys in the config.yml of the plug-in's data folder. */
    static void configure(Path folder, Map<String, Object> settings) {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(folder.resolve("config.yml").toFile());
        settings.forEach(config::set);
        try {
            config.save(folder.resolve("config.yml").toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits until the bot is ready: its slash commands are registered. */
    boolean awaitBot() throws InterruptedException {
        // Two commands, lands and nations, are registered once the bot has finished starting.
        return discord.await(d -> d.registeredCommands().size() >= 2, 30_000);
    }

    /** The member's (or role's) permission override on the channel, null when it or the channel is missing. */
    JsonObject override(String channelId, String targetId) {
        JsonObject channel = discord.channel(channelId);
        if (channel == null) {
            return null;
        }
        for (JsonElement o : channel.getAsJsonArray("permission_overwrites")) {
            if (o.getAsJsonObject().get("id").getAsString().equals(targetId)) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    /** The text the bot answered the interaction with (a reply or, after deferring, a follow-up); null if none came. */
    String reply(String interactionId) throws InterruptedException {
        String[] text = new String[1];
        discord.await(d -> {
            for (JsonObject r : d.interactionReplies()) {
                // An interaction callback carries its message under "data". A follow-up has it at
                // the top level.
                JsonObject body = r.has("data") ? r.getAsJsonObject("data") : r;
                // Callbacks name the interaction id. Follow-ups are matched by the token "token-"
                // plus that id.
                boolean mine = r.has("interaction_id") ? r.get("interaction_id").getAsString().equals(interactionId)
                        : r.get("interaction_token").getAsString().equals("token-" + interactionId);
                if (mine && body.has("content")) {
                    text[0] = body.get("content").getAsString();
                    return true;
                }
            }
            return false;
        }, 10_000);
        return text[0];
    }

    String console() {
        // Locks the stream the server writes to, so the text is not read halfway through a write.
        synchronized (console) {
            return console.toString(StandardCharsets.UTF_8);
        }
    }

    @Override
    public void close() {
        // The server stops before Discord, so the plug-in shuts down while Discord still answers.
        server.stop();
        discord.stop();
    }
}
