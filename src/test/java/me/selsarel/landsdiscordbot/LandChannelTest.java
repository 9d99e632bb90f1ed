/*
 * Runs one server for all the ordered tests of the class. Before the bot starts, the setup links
 * the Keep owner, makes the land Keep and the nation Realm, adds two channels in the "Land Chats"
 * category, records them in Data/channels.json, writes custom Discord texts and sets the land-chat
 * maximum to 1. Each test depends on the state left by the one before it: the two stored channels
 * already exceed the maximum for test 3, test 4 deletes them so test 5 has room to create one, and
 * test 6 removes the category last. Static fields carry the ids from the setup into the tests.
 */
package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import github.scarsz.discordsrv.DiscordSRV;
import me.selsarel.lands.api.LandsIntegration;
import me.selsarel.lands.api.land.Land;
import me.selsarel.lands.api.nation.Nation;
import me.selsarel.landsdiscordbot.discord.ChannelsManager;

import net.dv8tion.jda.api.Permission;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The land chat channels through the bot: its start, the stored channels of the land "Keep" and the nation "Realm"
 * loaded at start, and /lands channel create and delete with their refusals. At most one channel is allowed; the Discord texts come from the data folder.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LandChannelTest {
    /**
     * Written into the language file under channel.owner; test 3 expects it back with {owner} and
     * {object} filled in as Alice and Castle.
     */
    private static final String OWNER_TEXT = "Only {owner} may change the channel of {object}.";
    /**
     * Written as the help text of channel create; test 1 expects it as that subcommand's
     * registered description.
     */
    private static final String CREATE_TEXT = "Makes a land chat channel.";

    /**
     * Static, so the whole class shares one temp folder; test 5 also resolves the plugin's data
     * file through it.
     */
    @TempDir
    static Path dir;
    static TestServer test;
    static String general;
    /**
     * Ids of channels added before start and recorded in channels.json, so the plugin finds them
     * already existing.
     */
    static String keepChannel;
    static String realmChannel;
    /**
     * Discord id of Keep's owner, linked before start; the override and delete checks use this
     * same member for both Keep and Realm.
     */
    static String keepOwnerId;

    @BeforeAll
    static void start() throws Exception {
        // The lambda gets the Discord side and the plugin folder, and it runs before start
        // returns. `test` is still unassigned inside it, so the lambda reaches the server through
        // Bukkit and DiscordSRV directly.
        test = TestServer.start(dir, true, (discord, folder) -> {
            // A bare UUID with no joined player; the land owner only has to be linked, not online.
            UUID keepOwner = UUID.randomUUID();
            keepOwnerId = discord.nextId();
            discord.addMember(keepOwnerId, "kim");
            DiscordSRV.getPlugin().getAccountLinkManager().link(keepOwnerId, keepOwner);
            LandsIntegration lands = LandsIntegration.of(Bukkit.getPluginManager().getPlugin("Lands"));
            Land keep = lands.createLand("Keep", keepOwner);
            // The nation is made from Keep, which is why test 2 can expect the Keep owner to get
            // an override on Realm's channel as well.
            Nation realm = lands.createNation("Realm", keep);
            // Looks up the "Land Chats" category, which must already exist on the Discord side.
            // Both channels are placed inside it.
            String category = discord.channelByName("Land Chats").get("id").getAsString();
            // Named "old-name" on purpose, so that test 2 can see the sync rename it to "Keep".
            keepChannel = discord.addChannel("old-name", 0, category);
            realmChannel = discord.addChannel("realm", 0, category);
            try {
                Files.createDirectories(folder.resolve("Data"));
                // Channel ids are written as bare JSON numbers and holders as quoted ULIDs, in a
                // "lands" array and a "nations" array.
                Files.writeString(folder.resolve("Data/channels.json"),
                        "{\"lands\":[{\"id\":" + keepChannel + ",\"holder\":\"" + keep.getULID() + "\"}],"
                        + "\"nations\":[{\"id\":" + realmChannel + ",\"holder\":\"" + realm.getULID() + "\"}]}");
                Files.createDirectories(folder.resolve("Language"));
                // The texts are put inside single-quoted YAML, so they must contain no single
                // quote.
                Files.writeString(folder.resolve("Language/en-US_discord.yml"), "channel:\n  owner: '" + OWNER_TEXT + "'\n"
                        + "strings:\n  help:\n    channel:\n      create: '" + CREATE_TEXT + "'\n");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // A maximum of 1 against two stored channels means the limit is already passed before
            // any create.
            TestServer.configure(folder, Map.of("categories.land-chat.max", 1));
        });
        assertTrue(test.awaitBot(), test.console());
        // Parent null puts "general" outside the land-chat category. Commands sent from it
        // therefore do not count as sent inside a land channel, and test 4's delete without a name
        // relies on that.
        general = test.discord.addChannel("general", 0, null);
    }

    @AfterAll
    static void stop() {
        test.close();
    }

    @Test
    @Order(1)
    void botIsReadyWithActivityAndDescriptionsFromTheDiscordTexts() throws Exception {
        // Polls until the presence carries exactly one activity, then reads that single entry.
        assertTrue(test.discord.await(d -> d.presence() != null && d.presence().getAsJsonArray("activities").size() == 1, 10_000));
        JsonObject activity = test.discord.presence().getAsJsonArray("activities").get(0).getAsJsonObject();
        assertEquals("with lands", activity.get("name").getAsString());
        assertEquals(3, activity.get("type").getAsInt());

        // Walks from the lands command to its channel option and then to create; the description
        // comes from the language file, not a built-in text.
        JsonObject create = option(option(command("lands"), "channel"), "create");
        assertEquals(CREATE_TEXT, create.get("description").getAsString());
        assertNotNull(option(command("nations"), "inbox"));
    }

    @Test
    @Order(2)
    void storedChannelsAreLoadedSyncedAndCountAsExisting() throws Exception {
        ChannelsManager manager = LandsDiscordBot.getPlugin().getChannelsManager();
        // A non-null future shows the manager's task was set up at start. run() is called here so
        // that a sync pass happens, and the await below checks its results.
        assertNotNull(manager.future);
        manager.run();
        // The sync must give the Keep owner overrides on both channels and give the guild id an
        // override on Keep (in Discord, the @everyone role shares the guild's id). It must also
        // rename "old-name" to "Keep".
        assertTrue(test.discord.await(d -> test.override(keepChannel, keepOwnerId) != null && test.override(realmChannel, keepOwnerId) != null
                && test.override(keepChannel, d.guildId) != null && d.channel(keepChannel).get("name").getAsString().equals("Keep"), 10_000), test.console());
        // Both loaded channels count, even though neither was made by a command.
        assertEquals(2, manager.getSize());
        // The deny bits for @everyone hold VIEW_CHANNEL and nothing else.
        assertEquals(Permission.getRaw(Permission.VIEW_CHANNEL), test.override(keepChannel, test.discord.guildId).get("deny").getAsLong());

        // The lower-case "keep" still finds Keep, and the reply uses the stored name plus a
        // mention of the existing channel.
        String id = test.discord.slashCommand(general, keepOwnerId, "lands", "channel create", "name", "keep");
        assertEquals("**Keep** already has a chat channel: <#" + keepChannel + ">", test.reply(id));
    }

    @Test
    @Order(3)
    void createIsRefusedToUnlinkedAndNonOwnersAndPastTheLimit() throws Exception {
        // Alice joins the game and is linked, and owns Castle. Carol is unlinked. Bob is linked to
        // a random UUID that owns nothing.
        var alice = test.server.join("Alice");
        String aliceId = member("alice", alice.getUniqueId());
        LandsIntegration.of(test.server.getPlugin()).createLand("Castle", alice.getUniqueId());
        String unlinked = member("carol", null);
        String other = member("bob", UUID.randomUUID());

        // The limit is already passed here, yet the unlinked member, the non-owner and the unknown
        // name each get their own reply. So those checks come before the limit check.
        assertEquals("Your Discord account is not linked to a Minecraft account. /Discord link",
                test.reply(test.discord.slashCommand(general, unlinked, "lands", "channel create", "name", "Castle")));
        assertEquals("Only Alice may change the channel of Castle.",
                test.reply(test.discord.slashCommand(general, other, "lands", "channel create", "name", "Castle")));
        assertEquals("There is no land or nation with the name **Nowhere**.",
                test.reply(test.discord.slashCommand(general, aliceId, "lands", "channel create", "name", "Nowhere")));
        // Alice passes every other check and reaches the limit: two channels against a maximum of
        // 1. The reply quotes the maximum, not the count.
        assertEquals("The highest number of chat channels (1) has been reached.",
                test.reply(test.discord.slashCommand(general, aliceId, "lands", "channel create", "name", "Castle")));
        // None of the four commands made a channel.
        assertNull(test.discord.channelByName("Castle"));
    }

    @Test
    @Order(4)
    void deleteByNameOrInTheChannelItself() throws Exception {
        // With no name, the command must be sent inside a land or nation channel, and "general" is
        // not one.
        assertEquals("This command can only be used in the chat channel of a land or nation.",
                test.reply(test.discord.slashCommand(general, keepOwnerId, "lands", "channel delete")));
        assertEquals("There is no land or nation with the name **Nowhere**.",
                test.reply(test.discord.slashCommand(general, keepOwnerId, "lands", "channel delete", "name", "Nowhere")));
        // With a name, the delete works from any channel.
        assertEquals("Deleted the chat channel of **Keep**.",
                test.reply(test.discord.slashCommand(general, keepOwnerId, "lands", "channel delete", "name", "Keep")));
        // Deleting without a name inside Realm's own channel. No reply is read; the await checks
        // that both channels are gone.
        test.discord.slashCommand(realmChannel, keepOwnerId, "lands", "channel delete");
        assertTrue(test.discord.await(d -> d.channel(keepChannel) == null && d.channel(realmChannel) == null, 10_000), test.console());
        // The count drops from 2 to 0, which leaves room under the maximum of 1 for test 5.
        assertEquals(0, LandsDiscordBot.getPlugin().getChannelsManager().getSize());
    }

    @Test
    @Order(5)
    void createdChannelLetsTrustedLinkedMembersInAndIsSaved() throws Exception {
        // Castle is the land Alice made in test 3.
        Land castle = LandsIntegration.of(test.server.getPlugin()).getLandByName("Castle");
        UUID dave = UUID.randomUUID();
        UUID erin = UUID.randomUUID();
        // Dave and Erin are both trusted, but only Dave is linked now. Erin is linked later to
        // test an override added after the channel exists.
        castle.trustPlayer(castle.getOwnerUID(), dave);
        castle.trustPlayer(castle.getOwnerUID(), erin);
        String daveId = member("dave", dave);
        String erinId = member("erin", null);
        // Alice's Discord id is found back through her link from test 3.
        String aliceId = DiscordSRV.getPlugin().getAccountLinkManager().getDiscordId(castle.getOwnerUID());

        test.discord.slashCommand(general, aliceId, "lands", "channel create", "name", "Castle");
        // One create makes both a text channel named "Castle" and a voice channel named
        // "castle-voice".
        assertTrue(test.discord.await(d -> d.channelByName("Castle") != null && d.channelByName("castle-voice") != null, 10_000), test.console());
        String text = test.discord.channelByName("Castle").get("id").getAsString();
        String voice = test.discord.channelByName("castle-voice").get("id").getAsString();
        // Allow bits for a trusted member are view, send and history. The owner gets the same plus
        // manage messages.
        long member = Permission.getRaw(Permission.VIEW_CHANNEL, Permission.MESSAGE_SEND, Permission.MESSAGE_HISTORY);
        assertTrue(test.discord.await(d -> test.override(text, daveId) != null && test.override(voice, daveId) != null
                && test.override(text, aliceId) != null, 10_000), test.console());
        assertEquals(member, test.override(text, daveId).get("allow").getAsLong());
        assertEquals(member | Permission.MESSAGE_MANAGE.getRawValue(), test.override(text, aliceId).get("allow").getAsLong());
        // Erin is trusted but unlinked, so she gets no override. This is checked only after the
        // other overrides have appeared.
        assertNull(test.override(text, erinId));
        // Polls until the plugin's data file names the new text channel. read returns "" while the
        // file can't be read, so the poll keeps going.
        assertTrue(test.discord.await(d -> Files.exists(dir.resolve("plugins/LandsDiscordBot/Data/channels.json"))
                && read("plugins/LandsDiscordBot/Data/channels.json").contains(text), 10_000));

        // Linking Erin afterwards is enough for her overrides to appear on both channels, with no
        // further command.
        DiscordSRV.getPlugin().getAccountLinkManager().link(erinId, erin);
        assertTrue(test.discord.await(d -> test.override(text, erinId) != null && test.override(voice, erinId) != null, 10_000), test.console());
    }

    @Test
    @Order(6)
    void createIsRefusedWithoutTheCategory() throws Exception {
        String aliceId = DiscordSRV.getPlugin().getAccountLinkManager().getDiscordId(
                LandsIntegration.of(test.server.getPlugin()).getLandByName("Castle").getOwnerUID());
        // Removes the category configured for the test server. Any create after this is refused,
        // so this test runs last.
        test.discord.deleteChannel(test.categoryId);
        assertEquals("The server admin didn't setup **categories.land-chat.id** correctly in config. Land chat category does not exist.",
                test.reply(test.discord.slashCommand(general, aliceId, "lands", "channel create", "name", "Castle")));
    }

    /** A member joining the guild, linked to the player when one is given; returns the Discord id. */
    private static String member(String name, UUID player) {
        // Unlike the fixture's link, this does not wait for the bot to see the member join.
        String id = test.discord.nextId();
        test.discord.memberJoins(id, name);
        // A null player leaves the member unlinked.
        if (player != null) {
            DiscordSRV.getPlugin().getAccountLinkManager().link(id, player);
        }
        return id;
    }

    private static JsonObject command(String name) {
        // Linear search by name over the registered commands; returns null when none matches.
        for (JsonElement c : test.discord.registeredCommands()) {
            if (c.getAsJsonObject().get("name").getAsString().equals(name)) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject option(JsonObject parent, String name) {
        // Needs an "options" array on the parent; returns null when no option has the name.
        for (JsonElement o : parent.getAsJsonArray("options")) {
            if (o.getAsJsonObject().get("name").getAsString().equals(name)) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    private static String read(String path) {
        try {
            return Files.readString(dir.resolve(path));
        } catch (IOException e) {
            // A read failure yields "" so that a polling contains check simply stays false.
            return "";
        }
    }
}
