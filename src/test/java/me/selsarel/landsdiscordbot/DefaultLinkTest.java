/*
 * Starts a private server with the false flag and no extra Discord setup, creates a land, then has
 * a newly joined guild member run the channel create command in a new channel. The bot must refuse
 * with the not-linked message followed by the reason text, and the server is closed by
 * try-with-resources.
 */
package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import me.selsarel.lands.api.LandsIntegration;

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
            LandsIntegration.of(test.server.getPlugin()).createLand("Castle", UUID.randomUUID());
            String member = test.discord.nextId();
            test.discord.memberJoins(member, "alice");
            String general = test.discord.addChannel("general", 0, null);

            // The member id is fresh and was never linked, so the only possible answer is the
            // refusal.
            String id = test.discord.slashCommand(general, member, "lands", "channel create", "name", "Castle");
            assertEquals("Your Discord account is not linked to a Minecraft account. no link plugin installed", test.reply(id), test.console());
        }
    }
}
