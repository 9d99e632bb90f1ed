/*
 * Runs the paged inbox and top menus on one shared server with a linked owner. Each test sends a
 * slash command, then polls the stored response of that interaction; pressing a button edits the
 * same response, so the same interaction id is read again after every click. Text checks run on
 * the serialized embed JSON.
 */
package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import me.selsarel.lands.api.inbox.InboxCategory;
import me.selsarel.lands.api.land.Land;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /lands and /nations inbox and top: the paged menus and their buttons. */
class InboxAndTopTest extends LandChannelFixture {
    static UUID owner = UUID.randomUUID();
    static String ownerId;

    @BeforeAll
    static void start() throws Exception {
        startServer(d -> Map.of());
        ownerId = link("alice", owner);
    }

    /** Waits until the menu the interaction answered with shows the text in its embed. */
    static boolean shows(String interactionId, String text) throws InterruptedException {
        // The response stays null until the bot answers, so it is checked before reading the
        // embeds.
        return test.discord.await(d -> d.response(interactionId) != null
                && d.response(interactionId).getAsJsonArray("embeds").toString().contains(text), 10_000);
    }

    static String embed(String interactionId) {
        // Reads the embeds without waiting, so it is only called after shows() has seen the
        // response.
        return test.discord.response(interactionId).getAsJsonArray("embeds").toString();
    }

    static void click(String channel, String interactionId, String button) {
        // The click comes from the owner and targets the interaction's current response message by
        // button id.
        test.discord.clickButton(channel, ownerId, test.discord.response(interactionId), button);
    }

    @Test
    void inboxPagesAndFiltersByCategory() throws Exception {
        Land land = lands.createLand("Inboxland", owner);
        String channel = channelOf(land, ownerId);
        // Twelve messages, with only note 3 in the war category; the inbox lists newest first, so
        // with ten entries a page, page 1 holds notes 11 to 2 and page 2 notes 1 and 0.
        for (int i = 0; i < 12; i++) {
            land.sendInboxMessage("note " + i, i == 3 ? InboxCategory.WAR : InboxCategory.ECONOMY);
        }

        String menu = test.discord.slashCommand(channel, ownerId, "lands", "inbox");
        assertTrue(shows(menu, "Page 1 of 2."), String.valueOf(test.discord.response(menu)));
        // In the serialized JSON a line break is the two characters backslash and n, and matching
        // up to it keeps "note 1" from matching inside "note 11".
        assertTrue(shows(menu, "note 11\\n") && shows(menu, "note 2\\n"));
        assertFalse(embed(menu).contains("note 1\\n"));

        click(channel, menu, "next");
        assertTrue(shows(menu, "Page 2 of 2."), String.valueOf(test.discord.response(menu)));
        assertTrue(shows(menu, "note 1\\n") && shows(menu, "note 0\\n"));
        click(channel, menu, "previous");
        assertTrue(shows(menu, "Page 1 of 2."), String.valueOf(test.discord.response(menu)));
        assertTrue(embed(menu).contains("note 11\\n") && !embed(menu).contains("note 1\\n"), embed(menu));

        // Filtering by war leaves only note 3 on a single page; the members category holds no
        // messages, so the menu shows "No entries."
        click(channel, menu, "war");
        assertTrue(shows(menu, "Page 1 of 1."), String.valueOf(test.discord.response(menu)));
        assertTrue(shows(menu, "note 3\\n"));
        assertFalse(embed(menu).contains("note 0\\n"));
        click(channel, menu, "members");
        assertTrue(shows(menu, "No entries."), embed(menu));
    }

    @Test
    void topListsRankAndSwitchSorting() throws Exception {
        // Bigland counts its owner plus two trusted players, 3 members, while Smallland leads on
        // balance with 500.
        Land big = lands.createLand("Bigland", owner);
        Land small = lands.createLand("Smallland", UUID.randomUUID());
        big.trustPlayer(owner, UUID.randomUUID());
        big.trustPlayer(owner, UUID.randomUUID());
        small.addBalance(500);
        lands.createNation("Bignation", big);

        String menu = test.discord.slashCommand(general, ownerId, "lands", "top");
        assertTrue(shows(menu, "Top Members"), String.valueOf(test.discord.response(menu)));
        assertTrue(shows(menu, "#1 Bigland - 3 members"), embed(menu));
        click(general, menu, "balance");
        assertTrue(shows(menu, "Top Balance"), embed(menu));
        assertTrue(shows(menu, "#1 Smallland - 500 balance"), embed(menu));

        // The nation counts the members of its one land, so it shows 3 members and 1 land.
        String nations = test.discord.slashCommand(general, ownerId, "nations", "top");
        assertTrue(shows(nations, "#1 Bignation - 3 members"), String.valueOf(test.discord.response(nations)));
        click(general, nations, "lands");
        assertTrue(shows(nations, "Top Lands"), embed(nations));
        assertTrue(shows(nations, "#1 Bignation - 1 lands"), embed(nations));
    }

    @Test
    void inboxOutsideALandChannelIsRefused() throws Exception {
        // The general channel belongs to no land or nation, so the inbox command is refused.
        String id = test.discord.slashCommand(general, ownerId, "nations", "inbox");
        assertEquals("This command can only be used in the chat channel of a land or nation.", test.reply(id), test.console());
    }
}
