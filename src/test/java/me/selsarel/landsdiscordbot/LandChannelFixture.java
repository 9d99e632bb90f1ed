package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Function;

import github.scarsz.discordsrv.DiscordSRV;
import me.selsarel.lands.api.LandsIntegration;
import me.selsarel.lands.api.memberholder.MemberHolder;
import me.selsarel.landsdiscordbot.discord.ManagedChannel;
import standin.discord.DiscordStandIn;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.io.TempDir;

/** One server for the tests of a class, with linked Discord members and land channels made through /lands channel create. */
abstract class LandChannelFixture {
    @TempDir
    static Path dir;
    static TestServer test;
    static LandsIntegration lands;
    static String general;

    static void startServer(Function<DiscordStandIn, Map<String, Object>> settings) throws Exception {
        // The settings are built from the Discord server, so they can name channels created there.
        test = TestServer.start(dir, true, (discord, folder) -> TestServer.configure(folder, settings.apply(discord)));
        assertTrue(test.awaitBot(), test.console());
        lands = LandsIntegration.of(test.server.getPlugin());
        general = test.discord.addChannel("general", 0, null);
    }

    @AfterAll
    static void stop() {
        test.close();
    }

    /** A member who joins the guild (and whom the bot has seen join), linked to the player. */
    static String link(String name, UUID player) throws InterruptedException {
        String id = test.discord.nextId();
        test.discord.memberJoins(id, name);
        // Linking waits until the bot has seen the member join.
        assertTrue(test.discord.await(d -> LandsDiscordBot.getPlugin().getJda().getUserById(id) != null, 10_000));
        DiscordSRV.getPlugin().getAccountLinkManager().link(id, player);
        return id;
    }

    /** Runs a land-claim action on the server thread, as the land-claim plug-in does. */
    static <T> T onMain(Callable<T> action) throws Exception {
        return test.server.getServer().getScheduler().callOnMain(action);
    }

    /** The id of the holder's text channel, made by the member through /lands channel create. */
    static String channelOf(MemberHolder holder, String memberId) throws InterruptedException {
        test.discord.slashCommand(general, memberId, "lands", "channel create", "name", holder.getName());
        // The channel is made after the command returns, so this waits for both the managed
        // channel and its text channel.
        assertTrue(test.discord.await(d -> managed(holder) != null && managed(holder).getTextChannel() != null, 10_000), test.console());
        return managed(holder).getTextChannel().getId();
    }

    static ManagedChannel managed(MemberHolder holder) {
        return LandsDiscordBot.getPlugin().getChannelsManager().getChannel(holder);
    }
}
