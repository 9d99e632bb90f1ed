/*
 * Drives the plugin's chest menus and its Bedrock forms on one shared server. Floodgate is loaded,
 * and a German gui text is written before start. Players act by clicking slots and by chatting.
 * Each step then waits, through await, for a title, an item name, a form or stored data to change,
 * because menus open and update asynchronously. The tests that build menus directly subclass them
 * with minimal overrides, so only the shared opening and click handling is exercised. All tests
 * share the one server, so each uses its own player.
 */
package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import me.selsarel.landsdiscordbot.bedrock.BedrockCommand;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.gui.menu.files.BedrockGui;
import me.selsarel.landsdiscordbot.core.region.group.TrustGroup;
import me.selsarel.landsdiscordbot.core.service.menu.Role2;
import me.selsarel.landsdiscordbot.database.impl.AsyncGroupStorage;
import me.selsarel.landsdiscordbot.gui.confirm.ConfirmMenu;
import me.selsarel.landsdiscordbot.gui.confirm.value.AmountSelectMenu;
import me.selsarel.landsdiscordbot.gui.teleport.TeleportMenu;
import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;
import me.selsarel.landsdiscordbot.ui.form.CoordinateSelectMenu;
import me.selsarel.landsdiscordbot.ui.form.button.ToggleForm;
import me.selsarel.landsdiscordbot.ui.time.TimeSelectMenu;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.geysermc.cumulus.SimpleForm;
import org.geysermc.cumulus.response.ModalFormResponse;
import org.geysermc.floodgate.api.FloodgateApi;
import org.geysermc.floodgate.api.player.FloodgatePlayer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Launcher;
import standin.server.StandinPlayer;

class MenuTest {
    @TempDir
    static Path dir;
    static TestServer test;

    @BeforeAll
    static void start() throws Exception {
        // Registered before start, so FloodgateApi is available and the Bedrock test can add a
        // Bedrock player.
        Launcher.addPlugin("floodgate", "org.geysermc.floodgate.SpigotPlugin");
        // Written before start so the German texts are loaded. The reload test expects the German
        // title from this file.
        Path language = Files.createDirectories(dir.resolve("plugins/LandsDiscordBot/Language"));
        Files.writeString(language.resolve("de-DE_gui.yml"), "gui:\n  list_group_objects:\n    title: '&8Dinge von {group}'\n");
        test = TestServer.start(dir);
        assertTrue(test.awaitBot(), test.console());
    }

    @AfterAll
    static void stop() {
        test.close();
    }

    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The Discord state passed to the poll is ignored; the condition is simply polled for up
        // to 10 seconds.
        return test.discord.await(d -> condition.getAsBoolean(), 10_000);
    }

    static String title(StandinPlayer player) {
        return player.getOpenInventory().getTitle();
    }

    static String name(StandinPlayer player, int slot) {
        Inventory top = player.getOpenInventory().getTopInventory();
        // Slots at or past the size of the top inventory read as null, the same as empty slots.
        ItemStack item = slot < top.getSize() ? top.getItem(slot) : null;
        return item == null ? null : item.getItemMeta().getDisplayName();
    }

    static CachedPlayer data(StandinPlayer player) {
        // The plugin's cached data for the player. It is used to read groups and as the owner of
        // menus that tests open directly.
        return CorePlugin.getInstance().getPlayerCacheManager().getPlayerDataOf(player);
    }

    @Test
    void groupsMenuCreatesGroupAndTrustsMembersThroughChatPrompts() throws Exception {
        StandinPlayer alice = test.server.join("Alice");
        StandinPlayer bob = test.server.join("Bob");
        // Refreshes the cache so it holds both players before any menu is opened.
        CorePlugin.getInstance().getPlayerDataCache().refreshPlayer(alice);
        CorePlugin.getInstance().getPlayerDataCache().refreshPlayer(bob);
        // The number after the permission sets the limit: 3 groups and 5 members. The members lore
        // later shows "0/5".
        alice.addPermission("chestprotect.groups.3");
        alice.addPermission("landsdiscordbot.members.5");
        // An unknown menu name only gets a message back.
        alice.chat("/landsdiscordbot menu nosuch");
        assertTrue(await(() -> alice.getMessages().stream().anyMatch(m -> m.contains("There is no menu §7nosuch"))), alice.getMessages().toString());
        alice.chat("/landsdiscordbot menu groups");
        assertTrue(await(() -> title(alice).equals("§8Groups")), title(alice) + alice.getMessages() + test.console());
        // Slot 4 is the create button. The click is cancelled so the item stays put, and it starts
        // a chat prompt.
        assertTrue(alice.click(4, ClickType.LEFT).isCancelled());
        assertTrue(await(alice::isConversing), test.console());
        // While the prompt is open, this chat line becomes the group name, and the new group shows
        // green in slot 10.
        alice.chat("Builders");
        assertTrue(await(() -> "§aBuilders".equals(name(alice, 10))), title(alice) + test.console());
        TrustGroup group = data(alice).getGroupByName("Builders");
        // the stored rows are what the next start loads
        AsyncGroupStorage storage = CorePlugin.getInstance().getPlayerCacheManager().getStorage();
        // Reads the stored rows back and polls, since saving happens asynchronously.
        assertTrue(await(() -> storage.loadGroups().stream().anyMatch(g -> g.getOwnerId().equals(alice.getUniqueId())
                && g.getName().equals("Builders") && !g.isDefault())), test.console());

        alice.click(10, ClickType.LEFT);
        assertTrue(await(() -> title(alice).equals("§8Group Builders")), title(alice));
        // Slot 15 opens the member list, and slot 3 there is the add-member button.
        alice.click(15, ClickType.LEFT);
        assertTrue(await(() -> title(alice).equals("§8Members of Builders")), title(alice));
        assertEquals("[§7Members: 0/5]", String.valueOf(alice.getOpenInventory().getTopInventory().getItem(3).getItemMeta().getLore()));
        alice.click(3, ClickType.LEFT);
        assertTrue(await(alice::isConversing), test.console());
        // Bob is online, so he is trusted and shows in slot 10.
        alice.chat("Bob");
        assertTrue(await(() -> "§aBob".equals(name(alice, 10))), title(alice) + test.console());
        assertTrue(group.isMember(bob.getUniqueId()));
        // Both answers are refused, "Nobody" as offline and "Alice" as herself. Each returns to
        // the member list and leaves the count at 1.
        for (String input : new String[]{"Nobody", "Alice"}) {
            alice.click(3, ClickType.LEFT);
            assertTrue(await(alice::isConversing), test.console());
            alice.chat(input);
            assertTrue(await(() -> title(alice).equals("§8Members of Builders")), title(alice) + alice.getMessages());
        }
        assertTrue(alice.getMessages().stream().anyMatch(m -> m.contains("§7Nobody§c is not online")), alice.getMessages().toString());
        assertTrue(alice.getMessages().stream().anyMatch(m -> m.contains("You can't choose yourself.")), alice.getMessages().toString());
        assertEquals(1, group.getTrustedCount());
        // A DROP click on a member removes them from the group.
        alice.click(10, ClickType.DROP);
        assertTrue(await(() -> !group.isMember(bob.getUniqueId())), test.console());

        // "close" leaves no open menu, and the title falls back to the player's own "Crafting"
        // view.
        alice.chat("/landsdiscordbot menu close");
        assertTrue(await(() -> data(alice).getOpenMenu() == null), title(alice));
        assertEquals("Crafting", title(alice));

        // the console opens the player's default menu, as "menu" alone does
        test.server.dispatch("landsdiscordbot menu args:{player:Alice}");
        assertTrue(await(() -> "§aBuilders".equals(name(alice, 10))), title(alice) + test.console());
        // A DROP click on a group deletes it. After that, no stored rows remain for Alice at all.
        alice.click(10, ClickType.DROP);
        assertTrue(await(() -> storage.loadGroups().stream().noneMatch(g -> g.getOwnerId().equals(alice.getUniqueId()))), test.console());
    }

    @Test
    void bedrockPlayerAnswersPromptsByFormOrChatAndConfirmsCommandForm() throws Exception {
        // A fixed UUID is registered with Floodgate and then joined with the same UUID, so the
        // plugin sees Steve as a Bedrock player.
        UUID uuid = UUID.fromString("00000000-0000-0000-0009-01f2a3b4c5d6");
        FloodgatePlayer bedrock = FloodgateApi.getInstance().addPlayer(uuid, "Steve");
        StandinPlayer steve = test.server.getServer().join(new StandinPlayer(test.server.getServer(), "Steve", uuid));
        steve.addPermission("chestprotect.groups.3");
        // The bare command opens the groups menu, just like the console default above.
        steve.chat("/landsdiscordbot");
        assertTrue(await(() -> title(steve).equals("§8Groups")), title(steve) + test.console());
        steve.click(4, ClickType.LEFT);
        // For a Bedrock player, the create prompt opens an Input form instead of waiting for chat.
        assertTrue(await(() -> bedrock.getOpenForms().size() == 1), test.console());
        assertEquals("Input", bedrock.getOpenForms().get(0).getTitle());
        // The answer is a JSON array holding the value of the form's one input.
        bedrock.answerForm("[\"Miners\"]");
        assertTrue(await(() -> "§aMiners".equals(name(steve, 10))), title(steve) + test.console());

        steve.click(4, ClickType.LEFT);
        assertTrue(await(() -> bedrock.getOpenForms().size() == 1), test.console());
        // A null answer closes the form. The player returns to Groups, and plain chat afterwards
        // goes out as normal chat.
        bedrock.answerForm(null);
        assertTrue(await(() -> title(steve).equals("§8Groups")), title(steve) + test.console());
        steve.chat("hi all");
        assertTrue(await(() -> steve.getMessages().stream().anyMatch(m -> m.contains("hi all"))), steve.getMessages().toString());

        steve.click(4, ClickType.LEFT);
        assertTrue(await(() -> bedrock.getOpenForms().size() == 1), test.console());
        // While the form is open, a chat line answers the prompt instead. The group is made and
        // "Farmers" never shows as chat.
        steve.chat("Farmers");
        assertTrue(await(() -> "§aFarmers".equals(name(steve, 10))), title(steve) + test.console());
        assertTrue(steve.getMessages().stream().noneMatch(m -> m.contains("Farmers")), steve.getMessages().toString());

        steve.closeInventory();
        // Closes any forms still open so the next check counts from zero.
        bedrock.getOpenForms().forEach(f -> bedrock.answerForm(null));
        // The command is sent through a form with a Confirm button at index 0, and the answer "0"
        // runs it.
        new BedrockCommand().send(steve, null, null, new String[]{"landsdiscordbot menu groups"});
        assertTrue(await(() -> bedrock.getOpenForms().size() == 1), test.console());
        SimpleForm form = (SimpleForm) bedrock.getOpenForms().get(0);
        assertEquals("Confirm", form.getButtons().get(0).getText());
        bedrock.answerForm("0");
        assertTrue(await(() -> title(steve).equals("§8Groups")), title(steve) + test.console());

        AtomicReference<ModalFormResponse> toggled = new AtomicReference<>();
        // The form's title comes from the "allow-region" entry, with {status} filled in as "no".
        // The answer "true" reaches the callback as button 0.
        new ToggleForm("allow-region", data(steve), new String[]{"{status}"}, () -> new String[]{"no"}, false, r -> {
            toggled.set(r);
            return false;
        }).openAsync();
        assertTrue(await(() -> bedrock.getOpenForms().size() == 1), test.console());
        assertEquals("Members of the region", bedrock.getOpenForms().get(0).getTitle());
        bedrock.answerForm("true");
        assertEquals(0, toggled.get().getClickedButtonId());
        // The anonymous subclass calls init in its initializer before opening. The single position
        // at key 1 becomes the form button "world 10, 64, 20".
        new CoordinateSelectMenu("select_coordinate", data(steve), data(steve), null, Map.of(1, new BlockPositionImpl(steve.getWorld(), 10, 64, 20)), new String[0]) {
            {
                init();
            }

            @Override
            protected String[] getReplacements(BlockPositionImpl coordinate) {
                return new String[0];
            }

            @Override
            protected void rebuildForm() {
            }

            @Override
            protected boolean handleCoordinate(Integer index, BlockPositionImpl coordinate) {
                return false;
            }

            @Override
            protected void addExtraItems() {
            }
        }.openAsync();
        assertTrue(await(() -> bedrock.getOpenForms().size() == 1), test.console());
        assertEquals("world 10, 64, 20", ((SimpleForm) bedrock.getOpenForms().get(0)).getButtons().get(0).getText());
    }

    @Test
    void confirmAmountAndTimeScreensActOnClicks() throws Exception {
        StandinPlayer carol = test.server.join("Carol");
        AtomicBoolean confirmed = new AtomicBoolean();
        // The callback runs on a click of slot 11, and the confirm screen then goes away.
        new ConfirmMenu(data(carol), 0, 0, () -> confirmed.set(true)).openAsync();
        assertTrue(await(() -> title(carol).equals("§8Confirm")), title(carol));
        carol.click(11, ClickType.LEFT);
        assertTrue(confirmed.get());
        assertTrue(await(() -> !title(carol).equals("§8Confirm")), title(carol));

        AtomicReference<Double> amount = new AtomicReference<>();
        // Starts at 5 and shows whole numbers. Slot 16 brings 5 up to 15, slot 9 brings 15 down to
        // 0, and slot 4 hands 0.0 to the callback.
        new AmountSelectMenu(data(carol), v -> String.valueOf(v.intValue()), amount::set, 5, false).openAsync();
        assertTrue(await(() -> "§7Value: 5".equals(name(carol, 13))), title(carol));
        carol.click(16, ClickType.LEFT);
        assertTrue(await(() -> "§7Value: 15".equals(name(carol, 13))), name(carol, 13));
        carol.click(9, ClickType.LEFT);
        assertTrue(await(() -> "§7Value: 0".equals(name(carol, 13))), name(carol, 13));
        carol.click(4, ClickType.LEFT);
        assertEquals(0.0, amount.get());

        AtomicReference<Long> time = new AtomicReference<>();
        // adjustTime returns its input unchanged, so the clicks alone set the value. Together
        // slots 3 and 5 add 4200 seconds, shown as 1h 10m, and slot 8 hands 4200 to the callback.
        new TimeSelectMenu(data(carol), time::set, 0) {
            @Override
            protected Long adjustTime(long newTime) {
                return newTime;
            }
        }.openAsync();
        assertTrue(await(() -> "§7Time: 0s".equals(name(carol, 12))), name(carol, 12));
        carol.click(3, ClickType.LEFT);
        carol.click(5, ClickType.LEFT);
        assertTrue(await(() -> "§7Time: 1h 10m".equals(name(carol, 12))), name(carol, 12));
        carol.click(8, ClickType.LEFT);
        assertEquals(4200L, time.get());

        // A teleport list with no cost and RIGHT as its teleport key. Its one position is shown
        // green in slot 10.
        new TeleportMenu("teleport", data(carol), data(carol), null, Map.of(1, new BlockPositionImpl(carol.getWorld(), 10, 64, 20)), new String[0]) {
            {
                init();
            }

            @Override
            protected double getCost() {
                return 0;
            }

            @Override
            protected String[] getExtraPlaceholders(BlockPositionImpl position) {
                return new String[0];
            }

            @Override
            protected void handleClick(Integer key, BlockPositionImpl coordinate, InventoryClickEvent event) {
            }

            @Override
            protected void onChanged() {
            }

            @Override
            protected Enum<?> getTeleportKey() {
                return ClickType.RIGHT;
            }

            @Override
            protected void addExtraItems() {
            }
        }.openAsync();
        assertTrue(await(() -> "§aworld 10, 64, 20".equals(name(carol, 10))), title(carol) + name(carol, 10));
    }

    @Test
    void rolesAndMenusAreReadFromTheirFiles() throws Exception {
        // Before the reload, the name comes from roles.yml with & codes turned into § codes.
        assertEquals("§aMember", Role2.MEMBER.getDisplayName());
        Path roles = dir.resolve("plugins/LandsDiscordBot/roles.yml");
        // Edits the role and gui files on disk, then reloads through the admin command.
        Files.writeString(roles, Files.readString(roles).replace("&aMember", "&bCitizen"));
        Path gui = dir.resolve("plugins/LandsDiscordBot/Language/en-US_gui.yml");
        Files.writeString(gui, Files.readString(gui).replace("&8Objects of", "&8Things of"));
        test.server.dispatch("landsdiscordbot admin reload");
        assertTrue(await(() -> "§bCitizen".equals(Role2.MEMBER.getDisplayName())), test.console());
        assertEquals("Citizen", Role2.MEMBER.getStrippedName());
        // The English title takes the new text, while the German title still comes from its own
        // file. Both keep {group} unfilled.
        assertEquals("§8Things of {group}", BedrockGui.getInstance().getMenu("group_objects").title);
        assertEquals("§8Dinge von {group}", BedrockGui.forLocale(Locale.GERMANY).getMenu("group_objects").title);
    }

    @Test
    void groupsMenuRefusesAndNavigates() throws Exception {
        StandinPlayer dave = test.server.join("Dave");
        dave.chat("/landsdiscordbot menu groups");
        assertTrue(await(() -> title(dave).equals("§8Groups")), title(dave));
        dave.click(4, ClickType.LEFT);
        // Dave has no groups permission, so his limit is 0. The button shows the refusal briefly
        // and then returns to its normal name.
        assertTrue(await(() -> "§cYou can't have more than 0 groups.".equals(name(dave, 4))), name(dave, 4));
        assertTrue(await(() -> "§aCreate a group".equals(name(dave, 4))), name(dave, 4));

        dave.addPermission("chestprotect.groups.3");
        dave.click(4, ClickType.LEFT);
        assertTrue(await(dave::isConversing));
        // "cancel" ends the prompt without making a group.
        dave.chat("cancel");
        assertTrue(await(() -> title(dave).equals("§8Groups")), title(dave));
        assertEquals(0, data(dave).getGroups().size());

        // After this call the default group takes slot 10, so Temp lands in slot 11.
        data(dave).getGroup();
        data(dave).addGroup(new TrustGroup("Temp", dave.getUniqueId(), false));
        dave.chat("/landsdiscordbot menu groups");
        assertTrue(await(() -> "§aTemp".equals(name(dave, 11))), name(dave, 11));
        dave.click(10, ClickType.DROP);
        // The default group refuses deletion and shows why in its own slot, while Temp is removed.
        assertTrue(await(() -> "§cThe default group can't be deleted.".equals(name(dave, 10))), name(dave, 10));
        dave.click(11, ClickType.DROP);
        assertTrue(await(() -> name(dave, 11) == null), name(dave, 11));
        assertEquals(null, data(dave).getGroupByName("Temp"));

        // The default group plus G100 to G129 make 31 entries. The first page holds 28 of them,
        // the default plus G100 to G126, so the next-page slot 53 shows G127 first at slot 10.
        for (int i = 0; i < 30; i++) {
            data(dave).addGroup(new TrustGroup("G" + (100 + i), dave.getUniqueId(), false));
        }
        dave.chat("/landsdiscordbot menu groups");
        assertTrue(await(() -> "§aG100".equals(name(dave, 11))), name(dave, 11));
        dave.click(53, ClickType.LEFT);
        assertTrue(await(() -> "§aG127".equals(name(dave, 10))), name(dave, 10));
        dave.click(10, ClickType.LEFT);
        assertTrue(await(() -> title(dave).equals("§8Group G127")), title(dave));
        dave.click(15, ClickType.LEFT);
        assertTrue(await(() -> title(dave).equals("§8Members of G127")), title(dave));
        dave.click(3, ClickType.LEFT);
        // Dave has no members permission, so the add button refuses with a limit of 0.
        assertTrue(await(() -> "§cNo more than 0 members.".equals(name(dave, 3))), name(dave, 3));
        // Slot 49 goes back to the group, and slot 22 there goes back to the group list.
        dave.click(49, ClickType.LEFT);
        assertTrue(await(() -> title(dave).equals("§8Group G127")), title(dave));
        dave.click(22, ClickType.LEFT);
        assertTrue(await(() -> title(dave).equals("§8Groups")), title(dave));
    }
}
