/*
 * Runs the plug-in with a local HTTP server that answers the update version and a German language
 * file written during setup, then drives /landsdiscordbot through players and the console: help,
 * unknown subcommands, tab completion, the ldb alias, permission refusals, numbered permission
 * limits, reload, about, and messages per player locale as chat, titles, action bars and boss
 * bars. All tests share the server, its data folder in folder and the HTTP server, whose /version
 * answer is latest. Configuration changed by one test, such as permission stacking, stays in
 * effect for tests that run after it.
 */
package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpServer;

import me.selsarel.lands.api.LandsIntegration;
import me.selsarel.landsdiscordbot.command.argument.ArgumentType;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.permission.PermissionChecker;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.boss.BossBar;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandinPlayer;

/**
 * The in-game command /landsdiscordbot with its help, completion, aliases, reload and about, the permissions it rests on
 * and the in-game messages per locale.
 */
class IngameCommandTest {
    @TempDir
    static Path dir;
    static TestServer test;
    static HttpServer web;
    /**
     * volatile because the HTTP server's handler thread reads it while tests change it; an empty
     * value makes /version answer 404.
     */
    static volatile String latest = "2.0.0";
    static Path folder;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress when the update
        // URL is built.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/version", exchange -> {
            byte[] body = latest.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends the 404 without a body; otherwise the exact byte length of the
            // version.
            exchange.sendResponseHeaders(latest.isEmpty() ? 404 : 200, latest.isEmpty() ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        web.start();
        // The callback gets the data folder, kept in folder for later config edits, and places the
        // update URL and the German language file there.
        test = TestServer.start(dir, true, (discord, data) -> {
            folder = data;
            TestServer.configure(data, Map.of("general.update-url", "http://127.0.0.1:" + web.getAddress().getPort() + "/version"));
            // As the tests expect, #t# splits on [newline] into title, subtitle and action bar,
            // #b# shows a boss bar with the [config] color and time, #a# an action bar, and plain
            // text goes to chat behind the prefix.
            write(data.resolve("Language/de-DE.yml"), """
                    general:
                      prefix:
                        normal: '&8[&aLDB&8] &7'
                    landsdiscordbot:
                      message:
                        general:
                          no-permission: '#t#Keine Berechtigung[newline]{permission}[newline]Frag einen Admin'
                          input:
                            number: '#b#[config]color:red,time:2[/config]Keine Zahl: {input}'
                        help:
                          root:
                            header: '#a#Hilfe {page}/{pages}'
                          sub:
                            unknown: 'Unbekannter Befehl: {command}'
                    """);
        });
        assertTrue(test.awaitBot(), test.console());
    }

    @AfterAll
    static void stop() {
        if (test != null) {
            test.close();
        }
        web.stop(0);
    }

    /**
     * Creates missing parent folders first; an IO failure is rethrown unchecked so callers need
     * not declare IOException.
     */
    static void write(Path file, String text) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Strips color codes so assertions compare plain text.
     */
    static List<String> plain(List<String> lines) {
        return lines.stream().map(ChatColor::stripColor).collect(Collectors.toList());
    }

    static List<String> complete(StandinPlayer player, String line) {
        // Asks the server's command map for the suggestions to the whole line, as typed by the
        // player.
        return test.server.getServer().getCommandMap().tabComplete(player, line);
    }

    @Test
    void helpUnknownSubcommandCompletionAndAlias() throws Exception {
        // The console length is taken first so only output from these two commands is checked.
        int before = test.console().length();
        assertTrue(test.server.dispatch("ldb help"));
        // An unknown subcommand still counts as handled; the reply is the unknown-subcommand text.
        assertTrue(test.server.dispatch("landsdiscordbot nothing"), test.console());
        String console = test.console().substring(before);
        assertTrue(console.contains("LandsDiscordBot (page 1/1)") && console.contains("/landsdiscordbot admin <command>")
                && console.contains("/landsdiscordbot menu [menu] [options] - Opens a menu."), console);
        // Every entry fits on one page, so no pointer to a second page is expected.
        assertFalse(console.contains("help 2"), console);
        assertTrue(console.contains("Unknown subcommand: nothing. See /landsdiscordbot help."), console);
        assertFalse(test.console().contains("does not support command aliases"), test.console());

        StandinPlayer alice = test.server.join("Alice");
        // Without op only help and menu are offered; admin appears once Alice is op, with about,
        // help and reload under it.
        assertEquals(List.of("help", "menu"), complete(alice, "landsdiscordbot "));
        alice.setOp(true);
        assertEquals(List.of("admin"), complete(alice, "landsdiscordbot a"));
        assertEquals(List.of("about", "help", "reload"), complete(alice, "ldb admin "));
        alice.chat("/ldb admin");
        assertTrue(plain(alice.getMessages()).contains("/landsdiscordbot admin reload - Reloads the config and the language files."), alice.getMessages().toString());
        alice.quit();
        // an offline-player argument finds a player who has left, and no one who never played
        assertEquals(alice.getUniqueId(), ((OfflinePlayer) ArgumentType.OFFLINE_PLAYER.parse(null, null, new String[0], 0, "alice")).getUniqueId());
        assertThrows(NullPointerException.class, () -> ArgumentType.OFFLINE_PLAYER.parse(null, null, new String[0], 0, "Nobody"));
    }

    @Test
    void permissionsRefuseAndNumberedLimitsCount() throws Exception {
        StandinPlayer bob = test.server.join("Bob");
        bob.addPermission("landsdiscordbot.admin.command");
        bob.chat("/landsdiscordbot admin reload");
        // The parent node landsdiscordbot.admin.command is not enough; the refusal names the
        // reload node.
        assertTrue(plain(bob.getMessages()).contains("[LandsDiscordBot] You don't have the permission landsdiscordbot.admin.command.reload."), bob.getMessages().toString());

        PermissionChecker permissions = CorePlugin.getInstance().getPermissionHandler();
        bob.addPermission("landsdiscordbot.members.5");
        bob.addPermission("landsdiscordbot.members.10");
        bob.addPermission("landsdiscordbot.members.extra.50");
        // The highest plain number wins, 10; members.extra.50 is expected not to count toward
        // members.
        assertEquals(10, permissions.getPermissionValue(bob, "landsdiscordbot.members").getValue());
        // After the reload, stacking sums the numbers: 5 + 10 = 15; denying 10 leaves 5, and the
        // wildcard gives UNLIMITED_VALUE, shown as unlimited.
        TestServer.configure(folder, Map.of("general.permission-stacking", true));
        assertTrue(test.server.dispatch("landsdiscordbot admin reload"));
        assertEquals(15, permissions.getPermissionValue(bob, "landsdiscordbot.members").getValue());
        bob.setPermission("landsdiscordbot.members.10", false);
        assertEquals(5, permissions.getPermissionValue(bob, "landsdiscordbot.members").getValue());
        bob.addPermission("landsdiscordbot.members.*");
        assertEquals(PermissionChecker.UNLIMITED_VALUE, permissions.getPermissionValue(bob, "landsdiscordbot.members").getValue());
        assertEquals("unlimited", permissions.getLimitText(bob, "landsdiscordbot.members"));
        bob.quit();
    }

    @Test
    void reloadReadsConfigAndLanguageAgain() throws Exception {
        String announcements = test.discord.addChannel("announcements", 0, null);
        // addChannel returns the channel id as a string; the config stores it as a number.
        TestServer.configure(folder, Map.of("channels.announcements", Long.parseLong(announcements)));
        Path english = folder.resolve("Language/en-US.yml");
        // The English help text is changed on disk so the reload shows in /landsdiscordbot help
        // afterwards.
        write(english, Files.readString(english).replace("Commands for administrators.", "Admin commands, reloaded."));

        StandinPlayer carol = test.server.join("Carol");
        carol.setOp(true);
        carol.chat("/landsdiscordbot admin reload");
        // The reload shows a Reloading title first, then the success message in chat.
        assertEquals("Reloading", ChatColor.stripColor(carol.getTitles().get(0).title()));
        assertTrue(plain(carol.getMessages()).stream().anyMatch(m -> m.contains("Config and language successfully reloaded.")), carol.getMessages().toString());

        carol.chat("/landsdiscordbot help");
        assertTrue(plain(carol.getMessages()).contains("/landsdiscordbot admin <command> - Admin commands, reloaded."), carol.getMessages().toString());
        // The broadcast runs on the main thread through callOnMain and is expected to reach the
        // announcements channel within 10 s.
        test.server.getServer().getScheduler().callOnMain(() -> {
            LandsIntegration.of(test.server.getPlugin()).broadcast("Server restarts soon");
            return null;
        });
        assertTrue(test.discord.await(d -> d.messages(announcements).stream()
                .anyMatch(m -> m.toString().contains("Server restarts soon")), 10_000), test.console());
        carol.quit();
    }

    @Test
    void aboutShowsTheLatestVersionFromTheUpdateAddress() throws Exception {
        int before = test.console().length();
        assertTrue(test.server.dispatch("landsdiscordbot admin about"));
        // The test waits for this line before checking the version line of the about output.
        assertTrue(test.discord.await(d -> test.console().substring(before).contains("Language contains 3rd party placeholders"), 10_000), test.console());
        String about = test.console().substring(before);
        assertTrue(about.contains("Version: 1.0.0 Latest: 2.0.0"), about);
        assertTrue(about.contains("Licensed to: https://www.spigotmc.org/members/%%__USER__%%"), about);

        // An empty version makes the handler answer 404, which about shows as unknown; the value
        // is restored afterwards for other tests.
        latest = "";
        int again = test.console().length();
        assertTrue(test.server.dispatch("landsdiscordbot admin about"));
        assertTrue(test.discord.await(d -> test.console().substring(again).contains("Version: 1.0.0 Latest: unknown"), 10_000), test.console());
        latest = "2.0.0";
    }

    static List<String> barTitles(StandinPlayer player) {
        List<String> titles = new ArrayList<>();
        // Keeps the stripped titles of only the boss bars that show this player.
        for (var it = Bukkit.getBossBars(); it.hasNext(); ) {
            BossBar next = it.next();
            if (next.getPlayers().contains(player)) {
                titles.add(ChatColor.stripColor(next.getTitle()));
            }
        }
        return titles;
    }

    @Test
    void messagesFollowThePlayersLanguageFileAndType() {
        StandinPlayer hans = new StandinPlayer(test.server.getServer(), "Hans");
        hans.setLocale("de_de");
        test.server.getServer().join(hans);

        hans.chat("/landsdiscordbot nichts");
        assertTrue(plain(hans.getMessages()).contains("[LDB] Unbekannter Befehl: nichts"), hans.getMessages().toString());
        hans.chat("/landsdiscordbot admin");
        // The #t# no-permission message: first part as title, the permission as subtitle, the last
        // part as action bar.
        StandinPlayer.Title title = hans.getTitles().get(0);
        assertEquals("Keine Berechtigung", ChatColor.stripColor(title.title()));
        assertEquals("landsdiscordbot.admin.command", ChatColor.stripColor(title.subtitle()));
        assertEquals(List.of("Frag einen Admin"), plain(hans.getActionBars()));
        hans.chat("/landsdiscordbot help drei");
        // The #b# input message shows as a boss bar.
        assertEquals(List.of("Keine Zahl: drei"), barTitles(hans));
        // the same message again takes the place of the bar still counting down
        hans.chat("/landsdiscordbot help vier");
        assertEquals(List.of("Keine Zahl: vier"), barTitles(hans));
        hans.chat("/landsdiscordbot help");
        // Index 1, because index 0 holds the action bar from the refusal above.
        assertEquals("Hilfe 1/1", ChatColor.stripColor(hans.getActionBars().get(1)));

        StandinPlayer pierre = new StandinPlayer(test.server.getServer(), "Pierre");
        pierre.setLocale("fr_fr");
        test.server.getServer().join(pierre);
        // With no fr-FR file written here, the reply is expected in English with the default
        // [LandsDiscordBot] prefix.
        pierre.chat("/landsdiscordbot rien");
        assertTrue(plain(pierre.getMessages()).contains("[LandsDiscordBot] Unknown subcommand: rien. See /landsdiscordbot help."), pierre.getMessages().toString());
        hans.quit();
        pierre.quit();
    }
}
