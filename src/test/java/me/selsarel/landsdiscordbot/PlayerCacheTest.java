/*
 * Checks that the player cache replaces a stored name with the one a profile lookup returns, takes
 * the skin URL out of the profile's textures property, and writes every known name to the cache
 * file. It also checks that database player data is loaded when a player joins and released when
 * they quit. The hook runs with the plug-in's data folder before the plug-in is enabled. It turns
 * on online mode, joins one player early, points the profile URL at a local HTTP server and seeds
 * the cache file. The file is read only after the try-with-resources has stopped the server.
 */
package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpServer;

import me.selsarel.landsdiscordbot.tasks.PlayerDataCache;
import me.selsarel.landsdiscordbot.core.CorePlugin;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandinPlayer;
import standin.server.StandinServer;

/**
 * The player cache: players loaded on join and released on quit, names and skins kept in Data/playercache.json and
 * looked up at the profile address of the config.
 */
class PlayerCacheTest {
    @TempDir
    Path dir;

    @Test
    void namesAndSkinsAreLookedUpKeptAndSavedAndPlayersLoadOnJoin() throws Exception {
        UUID known = UUID.randomUUID();
        String skin = "http://textures.minecraft.net/texture/1a2b3c";
        // The value is the Base64 of a JSON object whose textures.SKIN.url is skin, so getSkinUrl
        // is expected to give back exactly skin.
        String textures = Base64.getEncoder().encodeToString(("{\"textures\":{\"SKIN\":{\"url\":\"" + skin + "\"}}}").getBytes(StandardCharsets.UTF_8));
        // The id is the UUID without dashes, the same form the handler compares against the
        // request path.
        byte[] profile = ("{\"id\":\"" + known.toString().replace("-", "") + "\",\"name\":\"Renamed\",\"properties\":[{\"name\":\"textures\",\"value\":\""
                + textures + "\"}]}").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, and getAddress().getPort() reads it back when
        // the config is written.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/profile/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/profile/" + known.toString().replace("-", ""));
            // Any other path gets 204 with length -1, which HttpServer sends as an empty body. A
            // match gets 200 with the byte length of profile.
            exchange.sendResponseHeaders(found ? 200 : 204, found ? profile.length : -1);
            if (found) {
                exchange.getResponseBody().write(profile);
            }
            exchange.close();
        });
        web.start();

        Path cache = dir.resolve("plugins/LandsDiscordBot/Data/playercache.json");
        TestServer test = TestServer.start(dir, true, (discord, data) -> {
            ((StandinServer) Bukkit.getServer()).setOnlineMode(true);
            ((StandinServer) Bukkit.getServer()).join("Early");
            TestServer.configure(data, Map.of("general.profile-url", "http://127.0.0.1:" + web.getAddress().getPort() + "/profile/"));
            try {
                Files.createDirectories(cache.getParent());
                // The seeded entry gives known the name Oldname, so seeing Renamed later shows
                // that the lookup replaced the stored name.
                Files.writeString(cache, "[{\"id\":\"" + known + "\",\"name\":\"Oldname\",\"logout\":" + System.currentTimeMillis() + "}]");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        try (test) {
            PlayerDataCache names = CorePlugin.getInstance().getPlayerDataCache();
            // await polls for up to 20 seconds; on timeout the console output becomes the failure
            // message.
            assertTrue(test.discord.await(d -> names.getData(known) != null && names.getName(known).equals("Renamed"), 20_000), test.console());
            assertEquals(skin, names.getSkinUrl(known).toString());

            assertTrue(test.awaitBot());
            StandinPlayer early = (StandinPlayer) Bukkit.getPlayer("Early");
            // Early joined before the plug-in was enabled, yet his command is still expected to
            // reach the plug-in and get an unknown-subcommand reply.
            early.chat("/landsdiscordbot nothing");
            assertTrue(early.getMessages().toString().contains("Unknown subcommand"), early.getMessages().toString());
            StandinPlayer dana = test.server.join("Dana");
            assertNotNull(LandsDiscordBot.getPlugin().getDatabase().findPlayerData(dana.getUniqueId()));
            dana.quit();
            // After the quit the lookup is expected to find nothing, so quitting releases what
            // joining loaded.
            assertNull(LandsDiscordBot.getPlugin().getDatabase().findPlayerData(dana.getUniqueId()));
        } finally {
            web.stop(0);
        }
        String saved = Files.readString(cache);
        assertTrue(saved.contains("\"name\":\"Renamed\"") && saved.contains(skin), saved);
        // Dana has already quit, and both she and Early must still be in the saved file.
        assertTrue(saved.contains("\"name\":\"Dana\"") && saved.contains("\"name\":\"Early\""), saved);
    }
}
