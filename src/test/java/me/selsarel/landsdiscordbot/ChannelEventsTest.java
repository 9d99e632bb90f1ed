/*
 * Drives one shared server, with a linked owner account, through land and nation events and
 * Discord-side changes, then polls the simulated guild for the permission overrides, channel
 * names, posted messages and deletions the bot should produce. The state set up in start() is
 * shared by every test, so each test creates its own uniquely named land or nation. The helpers
 * wrap test.discord.await with a 10-second limit; a false result means the condition never held
 * within that time.
 */
package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import github.scarsz.discordsrv.DiscordSRV;
import me.selsarel.lands.api.inbox.InboxCategory;
import me.selsarel.lands.api.land.Land;
import me.selsarel.lands.api.land.LandArea;
import me.selsarel.lands.api.nation.Nation;
import me.selsarel.landsdiscordbot.discord.ManagedChannel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Land-claim events and Discord guild events as they change the land and nation channels. */
class ChannelEventsTest extends LandChannelFixture {
    /**
     * Discord permission bits tested against an override's allow mask: bit 10 (1024) is view
     * channel and bit 13 (8192) is manage messages.
     */
    static final long VIEW = 1L << 10;
    static final long MANAGE_MESSAGES = 1L << 13;
    static String announcements;
    static UUID owner = UUID.randomUUID();
    static String ownerId;

    /**
     * The config callback adds a text channel of type 0 to the simulated guild and returns the
     * option that points announcements at its id, parsed to a long because the option holds a
     * number.
     */
    @BeforeAll
    static void start() throws Exception {
        startServer(d -> {
            announcements = d.addChannel("announcements", 0, null);
            return Map.of("channels.announcements", Long.parseLong(announcements));
        });
        ownerId = link("alice", owner);
    }

    /**
     * Polls until the member's override on the channel exists (present true) or is gone (present
     * false), and returns whether that happened within 10 seconds.
     */
    static boolean awaitOverride(String channelId, String memberId, boolean present) throws InterruptedException {
        return test.discord.await(d -> (test.override(channelId, memberId) != null) == present, 10_000);
    }

    /**
     * Discord sends the allow mask as a decimal string, so it is parsed to a long; this throws if
     * there is no override, which is why callers await the override first.
     */
    static long allowed(String channelId, String memberId) {
        return Long.parseLong(test.override(channelId, memberId).get("allow").getAsString());
    }

    /**
     * Throws if the land has no managed channel or no voice channel yet.
     */
    static String voiceOf(Land land) {
        return managed(land).getVoiceChannel().getId();
    }

    /**
     * Matches against the whole serialized message list, so the text may be found in any part of
     * any message in the channel.
     */
    static boolean botPosted(String channelId, String text) throws InterruptedException {
        return test.discord.await(d -> d.messages(channelId).toString().contains(text), 10_000);
    }

    @Test
    void trustingAndUntrustingAPlayerChangesChannelAccess() throws Exception {
        Land land = lands.createLand("Trustland", owner);
        String text = channelOf(land, ownerId);
        UUID bob = UUID.randomUUID();
        String bobId = link("bob", bob);

        // Trusting adds an override on both the text and the voice channel; the trusted member may
        // view but not manage messages, while the owner may manage messages.
        land.trustPlayer(owner, bob);
        assertTrue(awaitOverride(text, bobId, true) && awaitOverride(voiceOf(land), bobId, true), test.discord.channel(text).toString());
        assertTrue((allowed(text, bobId) & VIEW) != 0 && (allowed(text, bobId) & MANAGE_MESSAGES) == 0);
        assertTrue((allowed(text, ownerId) & MANAGE_MESSAGES) != 0);

        // Leaving one sub-area of the land keeps the access; leaving the land ends it.
        LandArea garden = land.createArea("garden", null);
        garden.trustPlayer(owner, bob);
        garden.untrustPlayer(owner, bob);
        // Expected to time out: the override must still be there a full second after the player is
        // untrusted from the sub-area alone.
        assertFalse(test.discord.await(d -> test.override(text, bobId) == null, 1_000));
        land.untrustPlayer(owner, bob);
        assertTrue(awaitOverride(text, bobId, false) && awaitOverride(voiceOf(land), bobId, false), test.discord.channel(text).toString());
    }

    @Test
    void renamingAndDeletingFollowTheHolder() throws Exception {
        Land land = lands.createLand("Oldname", owner);
        String text = channelOf(land, ownerId);
        String voice = voiceOf(land);
        // Renames wait out a cooldown after the channel's setup: once the setup is done, its time is set back.
        assertTrue(test.discord.await(d -> test.override(voice, d.guildId) != null && managed(land).getLastUpdate() != 0, 10_000));
        Thread.sleep(200);
        // Sets the private lastUpdate field to 0 through reflection, so the rename cooldown counts
        // as long expired and the rename below is applied at once.
        java.lang.reflect.Field lastUpdate = ManagedChannel.class.getDeclaredField("lastUpdate");
        lastUpdate.setAccessible(true);
        lastUpdate.setLong(managed(land), 0L);

        land.rename(owner, "Newname");
        // Both names are the new land name in lower case; the voice channel adds the "-voice"
        // suffix.
        assertTrue(test.discord.await(d -> d.channel(text).get("name").getAsString().equals("newname")
                && d.channel(voice).get("name").getAsString().equals("newname-voice"), 10_000), test.discord.channel(voice).toString());

        // Deleting the land removes both Discord channels and also drops the managed entry, which
        // is why managed(land) becomes null.
        land.delete(owner);
        assertTrue(test.discord.await(d -> d.channel(text) == null && d.channel(voice) == null, 10_000));
        assertNull(managed(land));
    }

    @Test
    void nationChannelFollowsItsLandsAndIsDeletedWithIt() throws Exception {
        Land capital = lands.createLand("Capitol", owner);
        Nation nation = lands.createNation("Empire", capital);
        String text = channelOf(nation, ownerId);
        UUID carol = UUID.randomUUID();
        String carolId = link("carol", carol);
        Land province = lands.createLand("Province", carol);

        // trustLand and untrustLand run on the main thread; trusting the province gives its owner
        // an override on the nation channel, and untrusting removes it.
        onMain(() -> nation.trustLand(owner, province));
        assertTrue(awaitOverride(text, carolId, true), test.discord.channel(text).toString());
        onMain(() -> nation.untrustLand(owner, province));
        assertTrue(awaitOverride(text, carolId, false), test.discord.channel(text).toString());

        // Deleting the nation removes its channel and its managed entry.
        nation.delete(owner);
        assertTrue(test.discord.await(d -> d.channel(text) == null, 10_000));
        assertNull(managed(nation));
    }

    @Test
    void broadcastsAndInboxMessagesArePosted() throws Exception {
        Land land = lands.createLand("Postland", owner);
        String text = channelOf(land, ownerId);
        // Server broadcasts go to the channel configured in start(), not to a land channel.
        lands.broadcast("The server restarts soon");
        assertTrue(botPosted(announcements, "The server restarts soon"), test.console());
        // Inbox messages go to the land's own channel, with a prefix set by their category in
        // front of the text.
        land.sendInboxMessage("Taxes paid", InboxCategory.ECONOMY);
        assertTrue(botPosted(text, "\uD83D\uDCB0 Taxes paid"), test.discord.messages(text).toString());
    }

    @Test
    void joiningMembersGetAccessToTheirLandAndNationChannels() throws Exception {
        Land land = lands.createLand("Joinland", owner);
        String text = channelOf(land, ownerId);
        Nation nation = lands.createNation("Joinnation", land);
        String nationText = channelOf(nation, ownerId);
        // Quietland has a random owner who never runs a channel command, so it gets no channel,
        // but trusting it into the nation makes its members nation members.
        Land quiet = lands.createLand("Quietland", UUID.randomUUID());
        onMain(() -> nation.trustLand(owner, quiet));
        UUID dave = UUID.randomUUID();
        UUID erin = UUID.randomUUID();
        land.trustPlayer(owner, dave);
        quiet.trustPlayer(quiet.getOwnerUID(), erin);
        // Dave and Erin are linked directly, without link(), so that their overrides come from the
        // member-join event that follows and not from the linking.
        String daveId = test.discord.nextId();
        String erinId = test.discord.nextId();
        DiscordSRV.getPlugin().getAccountLinkManager().link(daveId, dave);
        DiscordSRV.getPlugin().getAccountLinkManager().link(erinId, erin);

        test.discord.memberJoins(daveId, "dave");
        assertTrue(awaitOverride(text, daveId, true) && awaitOverride(nationText, daveId, true), test.discord.channel(nationText).toString());
        // Erin's land has no channel of its own: she still gets the nation's.
        test.discord.memberJoins(erinId, "erin");
        assertTrue(awaitOverride(nationText, erinId, true), test.discord.channel(nationText).toString());
    }

    @Test
    void channelDeletedInDiscordClearsItsSlot() throws Exception {
        Land land = lands.createLand("Slotland", owner);
        String text = channelOf(land, ownerId);
        String voice = voiceOf(land);
        ManagedChannel channel = managed(land);

        test.discord.deleteChannel(text);
        // containsChannel takes the numeric id, so the string id is parsed.
        assertTrue(test.discord.await(d -> !channel.containsChannel(Long.parseLong(text)), 10_000));
        // While the voice channel remains, the same managed entry stays registered, with only the
        // text slot cleared.
        assertEquals(channel, managed(land));
        assertNotNull(channel.getVoiceChannel());

        test.discord.deleteChannel(voice);
        // Once the last channel is gone as well, the entry itself is removed.
        assertTrue(test.discord.await(d -> managed(land) == null, 10_000));
    }
}
