package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import me.selsarel.lands.api.LandsIntegration;
import me.selsarel.landsdiscordbot.linkmanagers.Default;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Without DiscordSRV the plug-in links no accounts: every Discord member counts as not linked. */
class DefaultLinkTest {

    @TempDir
    Path dir;

    @Test
    void withoutDiscordSrvNoMemberIsLinked() throws Exception {
        try (TestServer test = TestServer.start(dir, false, (discord, folder) -> { })) {
            assertTrue(test.awaitBot(), test.console());
            assertTrue(LandsDiscordBot.getPlugin().getLinkmanager() instanceof Default);
            LandsIntegration.of(test.server.getPlugin()).createLand("Castle", UUID.randomUUID());
            String member = test.discord.nextId();
            test.discord.memberJoins(member, "alice");
            String general = test.discord.addChannel("general", 0, null);

            String id = test.discord.slashCommand(general, member, "lands", "channel create", "name", "Castle");
            assertTrue(test.discord.await(d -> d.interactionReplies().stream().anyMatch(r -> r.has("content")
                    && r.get("interaction_token").getAsString().equals("token-" + id)), 10_000), test.console());
            assertEquals("Your Discord account is not linked to a Minecraft account. no link plugin installed",
                    test.discord.interactionReplies().stream().filter(r -> r.has("content")).findFirst().orElseThrow().get("content").getAsString());
        }
    }
}
