/*
 * Starts the plug-in, waits for the Discord login and for the bot's commands, and expects exactly
 * the slash commands lands and nations. It then links a Discord member to a land owner and has
 * that member create the land's channel by slash command. It checks that channels.json holds the
 * channel once it is made, and again after the server stops.
 */
package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import github.scarsz.discordsrv.DiscordSRV;
import me.selsarel.lands.api.LandsIntegration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginStartTest {

    @TempDir
    Path dir;

    @Test
    void startsLogsInAndSavesChannelsOnStop() throws Exception {
        // The path is resolved before start so the assertion after the try block can read it once
        // the server is closed.
        Path channels = dir.resolve("plugins/LandsDiscordBot/Data/channels.json");
        TestServer test = TestServer.start(dir);
        String text;
        try (test) {
            assertTrue(test.server.getPlugin().isEnabled());
            assertTrue(test.discord.awaitLogin(30));
            assertTrue(test.awaitBot());
            // Each registered command is a JSON object; only its name field is compared.
            Set<String> commands = StreamSupport.stream(test.discord.registeredCommands().spliterator(), false)
                    .map(c -> c.getAsJsonObject().get("name").getAsString()).collect(Collectors.toSet());
            assertEquals(Set.of("lands", "nations"), commands);

            UUID owner = UUID.randomUUID();
            String ownerId = test.discord.nextId();
            test.discord.addMember(ownerId, "alice");
            // Linking ties ownerId to the owner UUID, so the slash command sent as ownerId acts
            // for the owner of Castle.
            DiscordSRV.getPlugin().getAccountLinkManager().link(ownerId, owner);
            LandsIntegration.of(test.server.getPlugin()).createLand("Castle", owner);
            // Type 0 is a Discord text channel; the command is issued from it.
            String general = test.discord.addChannel("general", 0, null);
            test.discord.slashCommand(general, ownerId, "lands", "channel create", "name", "Castle");
            assertTrue(test.discord.await(d -> d.channelByName("Castle") != null, 10_000), test.console());
            text = test.discord.channelByName("Castle").get("id").getAsString();
            // The channel is saved when made; the file is removed then, so only the stop can write it again.
            assertTrue(test.discord.await(d -> read(channels).contains(text), 10_000), test.console());
            Files.delete(channels);
        }
        // Runs after close(), so the file can only exist again if stopping wrote it.
        assertTrue(read(channels).contains(text), read(channels));
    }

    /**
     * A missing or unreadable file reads as "", which lets await keep polling until the file
     * appears.
     */
    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
