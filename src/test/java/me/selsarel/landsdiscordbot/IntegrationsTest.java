/*
 * Registers the claim, protection, hopper and skin plug-ins as present, starts one shared server,
 * waits until the plug-in has hooked them, then checks each hook against state created directly
 * through that plug-in's API. Claims, protections and holograms use different coordinates in the
 * one world, and each test joins players under its own names, so the tests do not see each other's
 * state. The server is closed once after all tests.
 */
package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.Zrips.CMI.CMI;
import com.Zrips.CMI.Containers.CMIInteractType;
import com.bekvon.bukkit.residence.Residence;
import com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI;
import com.gmail.filoghost.holographicdisplays.api.HologramsAPI;
import com.iridium.iridiumskyblock.IridiumSkyblock;
import com.palmergames.bukkit.towny.TownyAPI;
import com.plotsquared.core.PlotSquared;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import eu.decentsoftware.holograms.api.DHAPI;
import me.TechsCode.UltraRegions.UltraRegions;
import me.TechsCode.UltraRegions.selection.XYZ;
import me.ryanhamshire.GriefPrevention.GriefPrevention;
import me.selsarel.chestprotect.api.ChestProtectAPI;
import me.selsarel.lands.api.LandsIntegration;
import me.selsarel.lands.api.events.LandDeleteEvent;
import me.selsarel.lands.api.events.LandUntrustPlayerEvent;
import me.selsarel.lands.api.land.Land;
import me.selsarel.landsdiscordbot.claims.ProtectionProvider;
import me.selsarel.landsdiscordbot.skins.SkinProvider;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.protection.claims.chestprotect.ChestProtectService;
import me.selsarel.landsdiscordbot.core.service.menu.Role2;
import me.selsarel.landsdiscordbot.core.service.menu.Territory;
import me.selsarel.landsdiscordbot.gui.confirm.ConfirmMenu;
import me.selsarel.landsdiscordbot.hopper.upgradeable.UpgradeableHopperHook;
import me.selsarel.landsdiscordbot.item.ui.command.HopperUpgradeTips;
import me.selsarel.landsdiscordbot.lib.integration.claims.block.BlockProtectionRegistry;
import me.selsarel.landsdiscordbot.lib.integration.hologram.HologramManager2;
import me.selsarel.landsdiscordbot.lib.integration.hologram.provider.CMIHologramManager;
import me.selsarel.landsdiscordbot.lib.integration.hologram.provider.DecentHologramsManager;
import me.selsarel.landsdiscordbot.lib.integration.hologram.provider.HolographicDisplaysManager;
import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;
import me.selsarel.landsdiscordbot.protection.RegionManager;
import me.selsarel.upgradeablehoppers.api.UpgradeableHoppersAPI;
import me.selsarel.upgradeablehoppers.api.hopper.Hopper;
import net.skinsrestorer.api.SkinsRestorer;
import net.skinsrestorer.api.SkinsRestorerProvider;
import net.skinsrestorer.api.property.SkinProperty;
import net.skinsrestorer.api.storage.PlayerStorage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.Launcher;
import standin.server.StandinPlayer;
import world.bentobox.bentobox.BentoBox;

/**
 * Claim checks, block protections, holograms and skins with the claim, protection, hopper and skin
 * plug-ins present next to the plug-in.
 */
class IntegrationsTest {

    /** Main class of the plug-ins whose stand-in APIs only need the plug-in to be present. */
    public static final class Present extends JavaPlugin {
    }

    /**
     * Static, so that one folder serves the single server of all tests.
     */
    @TempDir
    static Path dir;
    static TestServer test;
    static World world;

    @BeforeAll
    static void start() throws Exception {
        // Each name is registered with an empty main class before the server starts, so those
        // plug-ins count as enabled when the plug-in looks for them.
        for (String name : new String[]{"WorldGuard", "ChestProtect", "UpgradeableHoppers", "SkinsRestorer", "GriefPrevention", "Residence",
                "Towny", "BentoBox", "IridiumSkyblock", "SuperiorSkyblock2", "PlotSquared", "UltraRegions"}) {
            Launcher.addPlugin(name, Present.class.getName());
        }
        // The SkinsRestorer API is set before start so that the skin provider can find it while
        // the plug-in enables.
        SkinsRestorerProvider.setApi(new SkinsRestorer());
        test = TestServer.start(dir);
        world = Bukkit.getWorld("world");
        // the providers are enabled once every plug-in is
        assertTrue(test.discord.await(d -> test.console().contains("Successfully added region provider: WorldGuard")
                && BlockProtectionRegistry.getInstance().isIntegrated("UpgradeableHoppers"), 10_000), test.console());
        // Further Discord-side work is only checked once the bot is up.
        assertTrue(test.awaitBot());
    }

    @AfterAll
    static void stop() {
        test.close();
    }

    @Test
    void claimChecksFollowWorldGuardAndLandRegions() {
        StandinPlayer alice = test.server.join("Alice");
        StandinPlayer carol = test.server.join("Carol");
        RegionManager regions = RegionManager.getInstance();
        ProtectionProvider worldGuard = regions.getProvider("WorldGuard");

        // The region spans x and z 100 to 110 at every height; Alice is a member and block
        // breaking is denied there.
        ProtectedCuboidRegion arena = new ProtectedCuboidRegion("arena", BlockVector3.at(100, 0, 100), BlockVector3.at(110, 255, 110));
        arena.getMembers().addPlayer(alice.getUniqueId());
        arena.setFlag(Flags.BLOCK_BREAK, StateFlag.State.DENY);
        WorldGuard.getInstance().getPlatform().getRegionContainer().get(world).addRegion(arena);
        Location inArena = new Location(world, 105, 64, 105);
        // Alice gets in as a region member and Carol, with no membership, does not.
        assertTrue(regions.canAccess(alice.getUniqueId(), inArena, false, true));
        assertFalse(regions.canAccess(carol.getUniqueId(), inArena, true, true));
        // asked of WorldGuard alone: the plot world has no wilderness, and the skyblock plug-ins let
        // anyone build off their islands
        assertTrue(worldGuard.canAccessUuidAtWild(carol.getUniqueId(), new Location(world, 500, 64, 500), true));
        // placing is judged by block-place, breaking by block-break
        assertTrue(worldGuard.canBuild(alice, inArena.getBlock()));
        assertFalse(worldGuard.canBreak(alice, inArena.getBlock()));
        assertFalse(worldGuard.canBuild(carol, inArena.getBlock()));

        Land castle = LandsIntegration.of(test.server.getPlugin()).createLand("Castle", alice.getUniqueId());
        // Chunk 0,0 covers x and z 0 to 15, so block 8,64,8 lies in the land; Carol is refused
        // until she is trusted.
        castle.claimChunk(world, 0, 0);
        Location inCastle = new Location(world, 8, 64, 8);
        assertTrue(regions.isProtected(inCastle));
        assertFalse(regions.canAccess(carol.getUniqueId(), inCastle, true, true));
        castle.trustPlayer(alice.getUniqueId(), carol.getUniqueId());
        assertTrue(regions.canAccess(carol.getUniqueId(), inCastle, true, true));
    }

    @Test
    void eachClaimPluginAnswersFromTheClaimMadeThroughIt() {
        StandinPlayer builder = test.server.join("Gina");
        StandinPlayer stranger = test.server.join("Hugo");
        UUID owner = UUID.randomUUID();
        UUID b = builder.getUniqueId();
        Location inside = new Location(world, 200, 64, 200);
        // each covers x and z 192 to 207 with the builder as a member; an UltraRegions region has no
        // members, it is the builder's own
        Map<String, Runnable> claims = Map.of(
                "GriefPrevention", () -> GriefPrevention.instance.dataStore.createClaim(world, 192, 192, 207, 207, 0, owner, b),
                "Residence", () -> Residence.getInstance().getResidenceManager().addResidence(owner, world, 192, 0, 192, 207, 255, 207, b),
                "Towny", () -> TownyAPI.getInstance().newTown(inside, owner, b),
                "BentoBox", () -> BentoBox.getInstance().getIslands().createIsland(inside, 8, 8, owner, b),
                "IridiumSkyblock", () -> IridiumSkyblock.getInstance().getTeamManager().createIsland(inside, 16, owner, b),
                "SuperiorSkyblock2", () -> SuperiorSkyblockAPI.getGrid().createIsland(owner, world, 192, 192, 207, 207, b),
                "PlotSquared", () -> PlotSquared.get().getPlotAreaManager().claimPlot("world", owner, 192, 192, 207, 207, b),
                "UltraRegions", () -> UltraRegions.getAPI().getWorlds().addRegion(world, b, new XYZ(192, 0, 192), new XYZ(207, 255, 207)));
        claims.forEach((name, claim) -> {
            claim.run();
            ProtectionProvider provider = RegionManager.getInstance().getProvider(name);
            // Each plug-in's provider must see its own claim at 200,64,200 and nothing at
            // 300,64,300, outside the 192 to 207 square.
            assertTrue(provider.isClaimed(inside) && !provider.isClaimed(new Location(world, 300, 64, 300)), name);
            // building asks for the block and for its material there
            for (StandinPlayer player : List.of(builder, stranger)) {
                // Only the builder may both build on the block and use stone there; the stranger
                // must fail.
                assertEquals(player == builder, provider.canBuild(player, inside.getBlock())
                        && provider.canUseMaterialAt(player, inside, Material.STONE), name + " " + player.getName());
            }
            // someone offline is let in only where the claim is theirs
            assertFalse(provider.canAccessUuidAtWild(UUID.randomUUID(), inside, true), name);
        });
    }

    @Test
    void landUntrustAndDeleteReachTheRegionManager() {
        UUID owner = UUID.randomUUID();
        UUID member = UUID.randomUUID();
        Land keep = LandsIntegration.of(test.server.getPlugin()).createLand("Keep", owner);
        keep.claimChunk(world, 5, 5);
        keep.trustPlayer(owner, member);
        // The Lands region provider must be registered, by identity, as a listener for both the
        // untrust and the delete event.
        Object provider = RegionManager.getInstance().getLandsIntegration();
        assertNotNull(provider);
        for (HandlerList handlers : List.of(LandUntrustPlayerEvent.getHandlerList(), LandDeleteEvent.getHandlerList())) {
            assertTrue(Arrays.stream(handlers.getRegisteredListeners()).anyMatch(r -> r.getListener() == provider));
        }

        // Both calls must succeed with nothing in the console naming the provider; afterwards
        // 88,64,88, in chunk 5,5 (blocks 80 to 95), is no longer protected.
        assertTrue(keep.untrustPlayer(owner, member));
        assertTrue(keep.delete(owner));
        assertFalse(test.console().contains("LandsRegionProvider"), test.console());
        assertFalse(RegionManager.getInstance().isProtected(new Location(world, 88, 64, 88)));
    }

    @Test
    void chestProtectionsAndHoppersAreFoundAtTheirBlocks() {
        StandinPlayer dave = test.server.join("Dave");
        ChestProtectAPI chests = ChestProtectAPI.getInstance();
        chests.manageWorld(world);
        Block chest = world.getBlockAt(20, 64, 20);
        // Protects the chest block at 20,64,20 for Dave through the chest plug-in's own manager.
        chests.getProtectionManager().createBlockProtection(null, chest, chests.getProtectPlayer(dave));

        ChestProtectService handler = CorePlugin.getInstance().getProtectHandler();
        assertTrue(handler.hasProtection(chest));
        // The holder found at the block's position reports Dave as owner with the owner role; the
        // block next to it at x 21 has no holder.
        Territory holder = handler.getRoleHolderAt(new BlockPositionImpl(world, 20, 64, 20));
        assertEquals(dave.getUniqueId(), holder.getOwnerId());
        assertEquals(Role2.OWNER, holder.getRole(dave.getUniqueId()));
        assertNull(handler.getRoleHolder(world.getBlockAt(21, 64, 20)));

        Location hopper = new Location(world, 30, 64, 30);
        UpgradeableHoppersAPI.getInstance().addHopper(new Hopper(hopper, 5));
        // The registry reports the hopper block as protected but not the chest.
        assertTrue(BlockProtectionRegistry.getInstance().isProtected(hopper.getBlock()));
        assertFalse(BlockProtectionRegistry.getInstance().isProtected(chest));
        UpgradeableHopperHook hook = new UpgradeableHopperHook(test.server.getPlugin("UpgradeableHoppers"));
        // The hook finds the hopper only at its exact block, not one block along x.
        assertNotNull(hook.locate(world, 30, 64, 30));
        assertNull(hook.locate(world, 31, 64, 30));
        // with the hopper plug-in present a menu shows the hopper tip
        ConfirmMenu menu = new ConfirmMenu(MenuTest.data(dave), 0, 0, () -> { });
        HopperUpgradeTips.addHopperTips(menu, () -> null);
        // Slot 21 of the menu holds the hopper tip, with its color code in the display name.
        assertEquals("§7Upgradeable hoppers can be connected.", menu.getInventory().getItem(21).getItemMeta().getDisplayName());
    }

    @Test
    void hologramsAreCreatedAndUpdatedOnEachHologramPlugin() {
        Location first = new Location(world, 0, 70, 0);
        Location second = new Location(world, 5, 72, 5);
        List<Player> clicks = new ArrayList<>();
        for (HologramManager2 holograms : List.of(new DecentHologramsManager(), new HolographicDisplaysManager(), new CMIHologramManager())) {
            // Each manager shows the same hologram "Top" twice; the second call moves it, so only
            // the second location must remain.
            holograms.updateHologram("Top", first, List.of("1. Castle"), null, clicks::add);
            holograms.updateHologram("Top", second, List.of("1. Castle", "2. Keep"), null, clicks::add);
            assertEquals(List.of(second), List.copyOf(holograms.getLocations()), holograms.getName());
        }
        assertFalse(test.console().contains("Failed to update hologram"), test.console());

        // DecentHolograms keeps the hologram under the id "landsdiscordbot_top" with the two lines
        // of the last update.
        assertEquals(List.of("1. Castle", "2. Keep"), DHAPI.getHologram("landsdiscordbot_top").getLines());
        assertEquals(2, HologramsAPI.getHolograms(test.server.getPlugin()).iterator().next().getLines().size());
        StandinPlayer erin = test.server.join("Erin");
        // A right-click on the CMI hologram must run the click callback once; the list holds only
        // Erin, so no click was recorded while the holograms were created and updated.
        assertTrue(CMI.getInstance().getHologramManager().interact(erin, "landsdiscordbot_top", CMIInteractType.RIGHT));
        assertEquals(List.of(erin), clicks);
    }

    @Test
    void skinUrlComesFromSkinsRestorer() {
        StandinPlayer frank = test.server.join("Frank");
        PlayerStorage storage = SkinsRestorerProvider.get().getPlayerStorage();
        // Exactly one skin provider is registered, the one for SkinsRestorer.
        assertEquals(1, SkinProvider.PROVIDERS.size());
        SkinProvider skins = SkinProvider.PROVIDERS.iterator().next();

        storage.setDefaultSkin("Frank", skin("http://textures.minecraft.net/texture/default"));
        assertEquals("http://textures.minecraft.net/texture/default", String.valueOf(skins.getSkinUrl(frank.getUniqueId())));
        // The default skin is returned until the player's own skin is set, which then takes its
        // place.
        storage.setSkinForPlayer(frank.getUniqueId(), skin("http://textures.minecraft.net/texture/chosen"));
        assertEquals("http://textures.minecraft.net/texture/chosen", String.valueOf(skins.getSkinUrl(frank.getUniqueId())));
    }

    private static SkinProperty skin(String url) {
        // Builds the textures JSON that game profile properties hold, Base64-encodes it in UTF-8
        // and pairs it with a fixed signature text.
        String textures = "{\"textures\":{\"SKIN\":{\"url\":\"" + url + "\"}}}";
        return SkinProperty.of(Base64.getEncoder().encodeToString(textures.getBytes(StandardCharsets.UTF_8)), "signature");
    }
}
