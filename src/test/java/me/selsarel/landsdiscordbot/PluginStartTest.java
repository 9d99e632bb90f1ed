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
    void startsLogsInAnswersHelpAndSavesChannelsOnStop() throws Exception {
        Path channels = dir.resolve("plugins/LandsDiscordBot/Data/channels.json");
        TestServer test = TestServer.start(dir);
        try (test) {
            assertTrue(test.server.getPlugin().isEnabled());
            assertTrue(test.discord.awaitLogin(30));
            assertTrue(test.awaitBot());
            Set<String> commands = StreamSupport.stream(test.discord.registeredCommands().spliterator(), false)
                    .map(c -> c.getAsJsonObject().get("name").getAsString()).collect(Collectors.toSet());
            assertEquals(Set.of("lands", "nations"), commands);

            test.server.dispatch("landsdiscordbot help");
            assertTrue(test.console().contains("/landsdiscordbot admin <command> - Commands for administrators."), test.console());

            UUID owner = UUID.randomUUID();
            String ownerId = test.discord.nextId();
            test.discord.addMember(ownerId, "alice");
            DiscordSRV.getPlugin().getAccountLinkManager().link(ownerId, owner);
            LandsIntegration.of(test.server.getPlugin()).createLand("Castle", owner);
            String general = test.discord.addChannel("general", 0, null);
            test.discord.slashCommand(general, ownerId, "lands", "channel create", "name", "Castle");
            assertTrue(test.discord.await(d -> LandsDiscordBot.getPlugin().getChannelsManager().getSize() == 1, 10_000), test.console());
            assertTrue(test.discord.channelByName("Castle") != null && test.discord.channelByName("castle-voice") != null);
        }
        String saved = Files.readString(channels);
        assertTrue(saved.contains(test.discord.channelByName("Castle").get("id").getAsString()), saved);
    }
}
