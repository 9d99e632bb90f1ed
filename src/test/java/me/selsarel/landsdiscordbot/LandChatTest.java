/*
 * Checks land chat in both directions on one server, with no extra settings. Alice is a linked
 * Discord member who owns Chatland and trusts Bob, and the land's channel is made by Alice's own
 * create command. Discord-to-game delivery is read from Bob's in-game messages, and
 * game-to-Discord delivery from the bot's posts in the channel. All tests share the channel, so
 * each test looks for its own distinct text.
 */
package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import com.google.gson.JsonObject;
import me.selsarel.lands.api.events.LandChatEvent;
import me.selsarel.lands.api.land.Land;
import standin.server.StandinPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Land chat between a land's Discord channel and the game, both ways. */
class LandChatTest extends LandChannelFixture {
    static StandinPlayer alice;
    static StandinPlayer bob;
    static String aliceId;
    static Land land;
    static String channel;

    @BeforeAll
    static void start() throws Exception {
        startServer(d -> Map.of());
        alice = test.server.join("Alice");
        bob = test.server.join("Bob");
        aliceId = link("alice", alice.getUniqueId());
        land = lands.createLand("Chatland", alice.getUniqueId());
        // Bob is trusted so that he is a member of the land and receives its chat.
        land.trustPlayer(alice.getUniqueId(), bob.getUniqueId());
        // channelOf waits until the plugin's manager holds the text channel before returning its
        // id.
        channel = channelOf(land, aliceId);
    }

    static boolean bobReads(String text) throws InterruptedException {
        // Polls for up to 10 seconds until any message Bob has received contains the text.
        return test.discord.await(d -> bob.getMessages().stream().anyMatch(m -> m.contains(text)), 10_000);
    }

    /** The bot's messages in the land channel. */
    static String botPosts() {
        // Keeps only messages whose author object has a "bot" key, then turns the list into one
        // string for contains checks.
        return test.discord.messages(channel).stream().filter(m -> m.getAsJsonObject("author").has("bot")).toList().toString();
    }

    @Test
    void discordMessageReachesTheLandChat() throws Exception {
        test.discord.userMessage(channel, aliceId, "hello from discord");
        assertTrue(bobReads("Alice: hello from discord"), bob.getMessages() + test.console());
    }

    @Test
    void unlinkedAuthorIsToldToLink() throws Exception {
        String carolId = test.discord.nextId();
        // Carol is added as a member but never linked.
        test.discord.addMember(carolId, "carol");
        test.discord.userMessage(channel, carolId, "anyone there?");
        // The reply mentions her and carries the link hint.
        assertTrue(test.discord.await(d -> botPosts().contains("<@" + carolId + ">, Your Discord account is not linked")
                && botPosts().contains("/Discord link"), 10_000), botPosts() + test.console());
        // Her text must not reach the game.
        assertFalse(bob.getMessages().toString().contains("anyone there?"));
    }

    @Test
    void gameChatIsPostedToTheChannelButDiscordChatIsNotEchoed() throws Exception {
        // Sending a Discord message first and waiting until it reaches the game gives any echo
        // time to be posted before the final check.
        test.discord.userMessage(channel, aliceId, "not an echo");
        assertTrue(bobReads("not an echo"));
        // The embed colour follows the land's web-map fill colour, 0x3366ff here.
        land.setWebMapFillColor(0x3366ff);
        land.sendMessage(alice.getUniqueId(), "hello from the game", LandChatEvent.MessageSource.INGAME);
        assertTrue(test.discord.await(d -> botPosts().contains("hello from the game"), 10_000), botPosts() + test.console());
        JsonObject embed = test.discord.messages(channel).stream().filter(m -> m.toString().contains("hello from the game"))
                .findFirst().orElseThrow().getAsJsonArray("embeds").get(0).getAsJsonObject();
        // The author line is Alice's role followed by her name, and the icon URL ends with her
        // UUID.
        assertTrue(embed.getAsJsonObject("author").get("name").getAsString().equals("Owner Alice"), embed.toString());
        assertTrue(embed.getAsJsonObject("author").get("icon_url").getAsString().endsWith(alice.getUniqueId().toString()), embed.toString());
        assertTrue(embed.get("color").getAsInt() == 0x3366ff, embed.toString());
        assertFalse(botPosts().contains("not an echo"));
    }
}
