package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.permission.LuckPermsChecker;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.luckperms.LuckPermsPlugin;
import standin.server.Launcher;
import standin.server.StandinPlayer;

/** With LuckPerms present the limits go through the LuckPerms checker, cached until LuckPerms recalculates the user or a group of theirs, or the player's context changes. */
class LuckPermsTest {

    @TempDir
    Path dir;

    @Test
    void numberedLimitFollowsTheRecalculateAndContextEvents() throws Exception {
        // Registered before the server starts so LuckPerms is present when the bot picks its
        // permission checker.
        Launcher.addPlugin("LuckPerms", LuckPermsPlugin.class.getName());
        try (TestServer test = TestServer.start(dir)) {
            assertTrue(test.awaitBot(), test.console());
            assertInstanceOf(LuckPermsChecker.class, CorePlugin.getInstance().getPermissionHandler());
            StandinPlayer alice = test.server.join("Alice");
            alice.addPermission("chestprotect.groups.3");
            assertEquals(List.of("§7Most groups: 3"), createLore(test, alice));
            alice.addPermission("chestprotect.groups.7");
            // Still 3: the limit is cached until LuckPerms recalculates her.
            assertEquals(List.of("§7Most groups: 3"), createLore(test, alice));
            LuckPermsPlugin luckPerms = (LuckPermsPlugin) test.server.getPlugin("LuckPerms");
            luckPerms.recalculateUser(alice.getUniqueId());
            assertEquals(List.of("§7Most groups: 7"), createLore(test, alice));
            // a context change of the player, and a recalculation of a group she inherits, refresh her too
            alice.addPermission("chestprotect.groups.9");
            luckPerms.updateContext(alice);
            assertEquals(List.of("§7Most groups: 9"), createLore(test, alice));
            alice.addPermission("group.vip");
            alice.addPermission("chestprotect.groups.11");
            // Alice is not in "staff", so recalculating it leaves her cached limit at 9; only
            // "vip", which she inherits, refreshes it.
            luckPerms.recalculateGroup("staff");
            assertEquals(List.of("§7Most groups: 9"), createLore(test, alice));
            luckPerms.recalculateGroup("vip");
            assertEquals(List.of("§7Most groups: 11"), createLore(test, alice));
        }
    }

    /** Opens the groups menu afresh and reads the lore of its create button. */
    private static List<String> createLore(TestServer test, StandinPlayer player) throws InterruptedException {
        // Closed first so the menu is built anew and reads the current limit, not the lore of an
        // earlier open.
        player.closeInventory();
        player.chat("/landsdiscordbot menu groups");
        assertTrue(test.discord.await(d -> MenuTest.title(player).equals("§8Groups")
                && player.getOpenInventory().getTopInventory().getItem(4) != null, 10_000), test.console());
        ItemStack create = player.getOpenInventory().getTopInventory().getItem(4);
        return create.getItemMeta().getLore();
    }
}
