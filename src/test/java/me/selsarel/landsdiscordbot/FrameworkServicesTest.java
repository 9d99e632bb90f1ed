/*
 * Runs the plug-in on a test server with Vault registered and checks the framework services it
 * exposes: the Vault-backed economy and the experience, level and item currencies, both
 * schedulers, the batched change saver, time rewards, permission expressions, chunk
 * visualisations, the data importer and basic-mode config files. One server is shared by all tests
 * through the static test field, started once in start and closed in stop. The timers started at
 * the end of schedulersRunOnTheirThreads record their names when stopped, and stop checks both
 * names, so that assertion holds only when that test has run.
 */
package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import me.selsarel.landsdiscordbot.tasks.TimeRewardTask;
import me.selsarel.landsdiscordbot.tasks.VisualisationTask;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.cache.player.PlayerInfo;
import me.selsarel.landsdiscordbot.config.ConfigMode;
import me.selsarel.landsdiscordbot.config.YamlConfigFile;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.levels.expression.Expression;
import me.selsarel.landsdiscordbot.core.region.group.TrustGroup;
import me.selsarel.landsdiscordbot.core.service.async.AsyncTask;
import me.selsarel.landsdiscordbot.core.service.economy.EconomyService;
import me.selsarel.landsdiscordbot.core.service.scheduler.TaskScheduler;
import me.selsarel.landsdiscordbot.core.service.scheduler.task.ScheduledTask2;
import me.selsarel.landsdiscordbot.core.service.scheduler.task.TaskResult;
import me.selsarel.landsdiscordbot.core.tasks.saver.ChangeSaver;
import me.selsarel.landsdiscordbot.core.tasks.saver.CollectionSaver;
import me.selsarel.landsdiscordbot.core.tasks.task.DelayedTimer;
import me.selsarel.landsdiscordbot.core.view.ChunkView;
import me.selsarel.landsdiscordbot.economy.CurrencyFormat;
import me.selsarel.landsdiscordbot.economy.ExperienceEconomy;
import me.selsarel.landsdiscordbot.economy.ItemEconomy;
import me.selsarel.landsdiscordbot.economy.LevelEconomy;
import me.selsarel.landsdiscordbot.economy.VaultEconomy;
import me.selsarel.landsdiscordbot.importer.DataImporter;
import me.selsarel.landsdiscordbot.players.placeholder.PlaceholderPlayer;
import me.selsarel.landsdiscordbot.scheduler.paper.FoliaScheduler;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.Launcher;
import standin.server.StandinPlayer;

/** The framework's services with the plug-in running, Vault present. */
class FrameworkServicesTest {
    /**
     * Shared server handle; its discord side also supplies the polling wait behind await.
     */
    private static TestServer test;
    /**
     * Synchronized since onStop may run on a thread other than the test's; filled by the timers
     * from timer and read in stop.
     */
    private static final Set<String> stoppedTimers = Collections.synchronizedSet(new java.util.HashSet<>());

    @BeforeAll
    static void start() throws Exception {
        // Added before the server starts so the plug-in finds Vault at startup, as
        // vaultEconomyIsUsedAndPays expects.
        Launcher.addPlugin("Vault", "net.milkbowl.vault.Vault");
        test = TestServer.start(Files.createTempDirectory("framework"));
        // Every test needs the bot up, so the class fails here if awaitBot reports false.
        assertTrue(test.awaitBot());
    }

    @AfterAll
    static void stop() {
        test.close();
        // the plug-in's stop ends every timer of the framework
        assertEquals(Set.of("a", "b"), stoppedTimers);
    }

    private static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls the condition through the discord helper's wait for up to 10 000 ms; callers
        // assert on the boolean it gives back.
        return test.discord.await(d -> condition.getAsBoolean(), 10_000);
    }

    private static DelayedTimer timer(String name) {
        // run does nothing; only onStop matters, recording the name so stop can see which timers
        // the shutdown ended.
        return new DelayedTimer(20, 20) {
            @Override
            public void run() {
            }

            @Override
            public void onStop() {
                stoppedTimers.add(name);
            }
        };
    }

    @Test
    void vaultEconomyIsUsedAndPays() {
        // The economy picked at startup is expected to be the Vault one; the console output is the
        // failure message so a wrong pick can be traced.
        EconomyService economy = CorePlugin.getInstance().getEconomyIntegration();
        assertInstanceOf(VaultEconomy.class, economy, test.console());
        Economy vault = Bukkit.getServicesManager().load(Economy.class);
        StandinPlayer alice = test.server.join("Payer");
        StandinPlayer bob = test.server.join("Payee");
        vault.depositPlayer(alice, 50);
        // Alice has 50 after the deposit: the first transfer of 30 leaves 20, and the second fails
        // because 20 is less than 30, leaving the balances at 20 and 30.
        assertTrue(economy.transfer(alice, 30, bob));
        assertFalse(economy.transfer(alice, 30, bob));
        assertEquals(20, vault.getBalance(alice));
        assertEquals(30, vault.getBalance(bob));
        // The bank name is expected to be stored as serverbank, so creating serverbank again is a
        // duplicate and fails.
        assertTrue(economy.createAccount("Server Bank", alice));
        assertFalse(economy.createAccount("serverbank", bob));
        assertEquals(List.of("serverbank"), vault.getBanks());
        // Setting 40 and then 25 expects the balance to be replaced, not added to: Vault holds 25,
        // not 65.
        assertTrue(economy.setWorldBalance("serverbank", 40));
        assertTrue(economy.setWorldBalance("serverbank", 25));
        assertEquals(25, vault.bankBalance("serverbank").balance);
    }

    @Test
    void experienceLevelsAndAmounts() {
        StandinPlayer p = test.server.join("Miner");
        ExperienceEconomy exp = new ExperienceEconomy();
        // 352 points are expected to give exactly level 16; getBalance reports points, so
        // withdrawing 100 leaves 252, and 253 is one more than the player holds.
        assertTrue(exp.depositPlayer(p, 352));
        assertEquals(16, p.getLevel());
        assertTrue(exp.withdrawPlayer(p, 100));
        assertEquals(252, exp.getBalance(p));
        assertFalse(exp.withdrawPlayer(p, 253));
        // experience can't reach an offline player, so a transfer to one gives it back
        assertFalse(exp.transfer(p, 50, Bukkit.getOfflinePlayer(UUID.randomUUID())));
        assertEquals(252, exp.getBalance(p));
        LevelEconomy levels = new LevelEconomy();
        // LevelEconomy counts in levels with fractions: from the level the 252 points give,
        // withdrawing 2.5 is expected to leave level 11, so 12 levels are then too many.
        assertTrue(levels.withdrawPlayer(p, 2.5));
        assertEquals(11, p.getLevel());
        assertFalse(levels.hasEnoughPlayer(p, 12));
        // the item currency of the GUI file
        ItemEconomy items = new ItemEconomy(false);
        // Depositing 3 items gives a balance of 3, so 4 is then more than the player holds.
        assertTrue(items.depositPlayer(p, 3));
        assertEquals(3, items.getBalance(p));
        assertFalse(items.hasEnoughPlayer(p, 4));
        assertEquals("3", CurrencyFormat.formatDecimal(3.0));
        // As a double, 1.005 lies just below 1.005, so a plain half-up on x times 100 gives 1.0;
        // the test expects 1.01.
        assertEquals(1.01, CurrencyFormat.round(1.005));
        // 1 250 000 is 1.25 million; one decimal rounds it up to 1.3, shown behind a dollar sign.
        assertEquals("$1.3M", CurrencyFormat.formatShort(1_250_000.0));
    }

    @Test
    void schedulersRunOnTheirThreads() throws Exception {
        StandinPlayer p = test.server.join("Runner");
        // The plug-in's own scheduler and a FoliaScheduler built on the test plug-in must pass the
        // same checks.
        for (TaskScheduler scheduler : List.of(CorePlugin.getScheduler(), new FoliaScheduler(test.server.getPlugin()))) {
            CompletableFuture<String> delayed = new CompletableFuture<>();
            scheduler.runTaskDelayed(() -> delayed.complete(Thread.currentThread().getName()), 120, TimeUnit.MILLISECONDS);
            // Delayed tasks are expected on the main thread, named Server thread on this server;
            // async tasks on any other thread.
            assertEquals("Server thread", delayed.get(5, TimeUnit.SECONDS));
            CompletableFuture<String> async = new CompletableFuture<>();
            scheduler.runTaskAsync(() -> async.complete(Thread.currentThread().getName()));
            assertNotEquals("Server thread", async.get(5, TimeUnit.SECONDS));
            AtomicInteger runs = new AtomicInteger();
            ScheduledTask2 timer = scheduler.runTaskTimer(runs::incrementAndGet, 100, 100, TimeUnit.MILLISECONDS);
            assertTrue(await(() -> runs.get() >= 2));
            timer.cancel();
            int after = runs.get();
            test.server.getServer().getScheduler().awaitTicks(30);
            // 30 ticks are 1.5 s at 20 ticks per second, room for many 100 ms runs; allowing one
            // more covers a run already under way when cancel was called.
            assertTrue(runs.get() <= after + 1);
            // With a null third argument, runForEntity on an online player is expected to complete
            // with SUCCESS.
            assertEquals(TaskResult.SUCCESS, scheduler.runForEntity(p, () -> { }, null).get(5, TimeUnit.SECONDS));
        }
        // Started here and checked in stop: closing the server must end both.
        timer("a").start();
        timer("b").start();
    }

    @Test
    void changeSaverSavesAtMostMaxSaveAtOnce() {
        List<AsyncTask> saved = Collections.synchronizedList(new ArrayList<>());
        List<CompletableFuture<Void>> pending = new ArrayList<>();
        // Accepts only TrustGroups; saveAsync records the current batch in saved and returns a
        // future the test completes by hand, so each save stays open until the test says so.
        CollectionSaver<TrustGroup> groups = new CollectionSaver<>() {
            @Override
            public boolean shouldSave(Object object) {
                return object instanceof TrustGroup;
            }

            @Override
            protected CompletableFuture<Void> saveAsync() {
                saved.addAll(items);
                pending.add(new CompletableFuture<>());
                return pending.get(pending.size() - 1);
            }
        };
        // collect is left empty, so only enqueue feeds the queue; the 2 passed first matches the
        // two items the first run saves.
        ChangeSaver saver = new ChangeSaver(2, 0) {
            {
                addSavers(groups);
            }

            @Override
            public void collect(Set<AsyncTask> saveables) {
            }
        };
        UUID owner = UUID.randomUUID();
        List<TrustGroup> changed = List.of(new TrustGroup("a", owner, false), new TrustGroup("b", owner, false), new TrustGroup("c", owner, false));
        changed.forEach(saver::enqueue);
        // Three queued, two per run: the first run saves a and b, the second only c, so saved
        // grows from 2 to 3.
        saver.run();
        assertEquals(2, saved.size());
        saver.run();
        assertEquals(3, saved.size());
        // the first save ends after the second began: it marks its own batch, not the second
        pending.get(0).complete(null);
        // Expected: a and b, whose save just completed, report false, while c, still in the open
        // second save, reports true; completing the second save then clears c too.
        assertEquals(List.of(false, false, true), changed.stream().map(AsyncTask::isDone).toList());
        pending.get(1).complete(null);
        assertTrue(changed.stream().noneMatch(AsyncTask::isDone));
    }

    @Test
    void timeRewardsRaiseNumberedPermissionsUpToTheirMax() throws Exception {
        StandinPlayer p = test.server.join("Rewarded");
        // These give the claims reward a current value of 2 and a ceiling of 5.
        p.addPermission("landsdiscordbot.claims.2");
        p.addPermission("landsdiscordbot.claims.max.5");
        // The cached player data is refreshed after the permission changes and before the task
        // reads it.
        CorePlugin.getInstance().getPlayerDataCache().refreshPlayer(p);
        List<String> granted = Collections.synchronizedList(new ArrayList<>());
        // claims needs 60 progress per step, and off has 0; grantReward goes straight to
        // rewardPlayer, and setPermission only records the change, so the task never changes the
        // player's real permissions.
        TimeRewardTask rewards = new TimeRewardTask(new HashMap<>(Map.of("claims", 60L, "off", 0L))) {
            @Override
            protected void grantReward(PlayerInfo playerData, org.bukkit.entity.Player player) {
                rewardPlayer(playerData, player);
            }

            @Override
            protected boolean setPermission(org.bukkit.entity.Player player, String permission, long currentValue, long newValue) {
                granted.add(permission + " " + currentValue + "->" + newValue);
                return true;
            }
        };
        // Read through the class as a static field: only claims remains, the zero-progress off
        // entry left out.
        assertArrayEquals(new String[]{"claims"}, TimeRewardTask.permissionIds);
        PlayerInfo info = CorePlugin.getInstance().getPlayerDataCache().getData(p.getUniqueId());
        // 200 progress at 60 per step with values from 2 up to 5: one setPermission call from 2 to
        // 5 is expected, and claims progress is expected to return to 0.
        info.addProgress(200);
        rewards.run();
        assertTrue(await(() -> info.getProgress("claims") == 0), granted.toString());
        assertEquals(List.of("landsdiscordbot.claims 2->5"), granted);
        // setPermission only records, so value 5 is granted by hand; at the ceiling, 120 more
        // progress gives no further grant but still resets progress to 0.
        p.addPermission("landsdiscordbot.claims.5");
        info.addProgress(120);
        rewards.run();
        assertEquals(0, info.getProgress("claims"));
        assertEquals(1, granted.size());
    }

    @Test
    void expressionsAskThePlayersPermissions() {
        StandinPlayer p = test.server.join("Asked");
        p.addPermission("landsdiscordbot.fly");
        Map<String, Object> vars = Map.of("this_uuid", p.getUniqueId());
        // The string form asks about the evaluating player, who holds fly; the list form asks
        // about the player named by this_uuid, here the same one, who lacks walk.
        assertEquals(true, Expression.parse("haspermission \"landsdiscordbot.fly\"").eval(p, vars));
        assertEquals(false, Expression.parse("haspermission [this_uuid, \"landsdiscordbot.walk\"]").eval(p, vars));
    }

    @Test
    void visualisationsAreDrawnMovedAndExpire() throws Exception {
        StandinPlayer p = test.server.join("Viewer");
        CachedPlayer viewer = LandsDiscordBot.getPlugin().getDatabase().getPlayerDataOf(p);
        List<String> drawn = Collections.synchronizedList(new ArrayList<>());
        // The test expects 9 chunk draws first, a 3 by 3 square around the player; the draw
        // methods only record into drawn.
        new ChunkView(viewer, 1, true, null) {
            @Override
            public ViewMode getType() {
                return ViewMode.VIEW;
            }

            @Override
            public boolean supportsWorld(World world) {
                return true;
            }

            @Override
            protected void redrawAll() {
                drawn.add("redraw");
            }

            @Override
            protected void drawChunk(int x, int z) {
                drawn.add(x + "," + z);
            }

            @Override
            protected void onUpdate() {
            }

            @Override
            public int getMaxDistance() {
                return 3;
            }
        };
        // Shifting right by 4 divides by 16 rounding down, so block 17 lies in chunk 1 and block
        // -1 lies in chunk -1.
        int cx = p.getLocation().getBlockX() >> 4;
        int cz = p.getLocation().getBlockZ() >> 4;
        // Stopped in finally so it does not keep running into other tests when an assertion fails.
        VisualisationTask task = new VisualisationTask();
        try {
            assertTrue(await(() -> drawn.size() == 9), test.console());
            assertTrue(drawn.contains((cx + 1) + "," + (cz - 1)));
            // 40 blocks east is 2.5 chunks, so the player moves two chunks from x mod 16 of 0 to 7
            // and three from 8 to 15.
            p.teleport(p.getLocation().add(40, 0, 0), org.bukkit.event.player.PlayerTeleportEvent.TeleportCause.PLUGIN);
            int nx = p.getLocation().getBlockX() >> 4;
            // Nine first draws, one redraw, then nine chunks around the new position: 9 + 1 + 9 =
            // 19, with the redraw at index 9.
            assertTrue(await(() -> drawn.size() == 19));
            assertEquals("redraw", drawn.get(9));
            // z stays cz because the teleport changes only x.
            assertTrue(drawn.contains((nx + 1) + "," + (cz + 1)));
            // The view is then expected to expire, leaving the viewer's list empty within the
            // wait.
            assertTrue(await(() -> viewer.getVisualisations().isEmpty()));
        } finally {
            task.stop();
        }
    }

    @Test
    void dataImportReadsThenSavesWorldsAndPlayers() throws Exception {
        StandinPlayer admin = test.server.join("Importer");
        List<String> saved = Collections.synchronizedList(new ArrayList<>());
        UUID old = UUID.randomUUID();
        // importData asks for the same UUID twice; the importer is expected to create and import
        // that player once.
        DataImporter importer = new DataImporter(test.server.getPlugin(), admin) {
            @Override
            protected void importData() {
                getPlayerData(old);
                getPlayerData(old);
            }

            @Override
            protected CachedPlayer createPlayerData(UUID uuid) {
                return new PlaceholderPlayer(uuid);
            }

            @Override
            protected void importPlayer(CachedPlayer player) {
                saved.add(player.getUniqueId2().toString());
            }

            @Override
            protected void importWorld(World world) {
                saved.add(world.getName());
            }
        };
        // The import runs in the background; the test waits up to 10 s on its future before
        // asserting.
        importer.importAsync().get(10, TimeUnit.SECONDS);
        // Worlds are imported before players, and the repeated lookup adds no second entry.
        assertEquals(List.of("world", old.toString()), saved);
        // The admin who started the import is expected to get the finish message in chat.
        assertTrue(String.join("\n", admin.getMessages()).contains("Data import from plugin LandsDiscordBot has been finished."), admin.getMessages().toString());
    }

    @Test
    void basicModeLocksEntriesUntilNormalModeReadsThem() throws Exception {
        Path file = test.server.getPlugin().getDataFolder().toPath().resolve("server-name.yml");
        // In BASIC mode, writing the file through reload must mark its entries as uneditable in
        // the file.
        new YamlConfigFile(test.server.getPlugin(), "server-name") {
            @Override
            public ConfigMode getMode() {
                return ConfigMode.BASIC;
            }

            @Override
            public void addEntries(ImmutableMap.Builder<String, Object> builder) {
                builder.put("server-name", "lobby").put("master", true);
            }

            @Override
            protected void onLoad(FileConfiguration config) {
            }
        }.reload();
        assertTrue(Files.readString(file).contains("UNEDITABLE - BASIC MODE"), test.console());
        // The reload reads the same file in normal mode: lobby and master true are taken over, and
        // the marker is expected to be gone from the file afterwards.
        CorePlugin.getInstance().reloadSettings();
        assertEquals("lobby", CorePlugin.getInstance().getPlatformName());
        assertTrue(CorePlugin.getInstance().getServerNameConfig().isMaster());
        assertFalse(Files.readString(file).contains("UNEDITABLE"), Files.readString(file));
    }
}
