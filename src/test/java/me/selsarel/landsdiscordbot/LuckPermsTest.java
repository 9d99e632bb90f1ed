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

/** With LuckPerms present the limits go through the LuckPerms checker, cached until LuckPerms recalculates the user. */
class LuckPermsTest {

    @TempDir
    Path dir;

    @Test
    void numberedLimitFollowsTheUsersRecalculateEvent() throws Exception {
        Launcher.addPlugin("LuckPerms", LuckPermsPlugin.class.getName());
        try (TestServer test = TestServer.start(dir)) {
            assertTrue(test.awaitBot(), test.console());
            assertInstanceOf(LuckPermsChecker.class, CorePlugin.getInstance().getPermissionHandler());
            StandinPlayer alice = test.server.join("Alice");
            alice.addPermission("chestprotect.groups.3");
            assertEquals(List.of("§7Most groups: 3"), createLore(test, alice));
            alice.addPermission("chestprotect.groups.7");
            assertEquals(List.of("§7Most groups: 3"), createLore(test, alice));
            ((LuckPermsPlugin) test.server.getPlugin("LuckPerms")).recalculateUser(alice.getUniqueId());
            assertEquals(List.of("§7Most groups: 7"), createLore(test, alice));
        }
    }

    /** Opens the groups menu afresh and reads the lore of its create button. */
    private static List<String> createLore(TestServer test, StandinPlayer player) throws InterruptedException {
        player.closeInventory();
        player.chat("/landsdiscordbot menu groups");
        assertTrue(test.discord.await(d -> MenuTest.title(player).equals("§8Groups")
                && player.getOpenInventory().getTopInventory().getItem(4) != null, 10_000), test.console());
        ItemStack create = player.getOpenInventory().getTopInventory().getItem(4);
        return create.getItemMeta().getLore();
    }
}
