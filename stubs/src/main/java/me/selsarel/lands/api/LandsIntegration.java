// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.LandsIntegration): the in-memory land-claim plug-in state (lands, nations, worlds, rankings) and its look-ups.
package me.selsarel.lands.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import me.selsarel.lands.api.applicationframework.util.ULID;
import me.selsarel.lands.api.events.BroadcastEvent;
import me.selsarel.lands.api.land.Area;
import me.selsarel.lands.api.land.Container;
import me.selsarel.lands.api.land.Land;
import me.selsarel.lands.api.land.LandWorld;
import me.selsarel.lands.api.memberholder.MemberHolder;
import me.selsarel.lands.api.nation.Nation;
import me.selsarel.lands.api.player.LandPlayer;
import me.selsarel.lands.api.player.OfflinePlayer;
import me.selsarel.lands.api.sorting.Sorting;
import me.selsarel.lands.api.sorting.SortingContext;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LandsIntegration {
    private final List<Land> lands = new CopyOnWriteArrayList<>();
    private final List<Nation> nations = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextLandId = new AtomicInteger(1);
    private final AtomicInteger nextNationId = new AtomicInteger(1);
    private final Map<String, LandWorld> worlds = new ConcurrentHashMap<>();
    private final Set<UUID> seenPlayers = ConcurrentHashMap.newKeySet();
    private final Map<String, SortingContext<?>> sortingContexts = new ConcurrentHashMap<>();

    public LandsIntegration() {
        sortingContexts.put("land", new SortingContext<>("land", List.of(
                new Sorting<>("members", "Members", "\uD83D\uDC65", this::getLands, l -> l.getTrustedPlayers().size()),
                new Sorting<>("chunks", "Chunks", "\uD83D\uDDFA", this::getLands, Land::getChunksAmount),
                new Sorting<>("balance", "Balance", "\uD83D\uDCB0", this::getLands, Land::getBalance))));
        sortingContexts.put("nation", new SortingContext<>("nation", List.of(
                new Sorting<>("members", "Members", "\uD83D\uDC65", this::getNations, n -> n.getTrustedPlayers().size()),
                new Sorting<>("lands", "Lands", "\uD83C\uDFF0", this::getNations, n -> n.getLands().size()),
                new Sorting<>("chunks", "Chunks", "\uD83D\uDDFA", this::getNations, n -> n.getLands().stream().mapToInt(Land::getChunksAmount).sum()),
                new Sorting<>("balance", "Balance", "\uD83D\uDCB0", this::getNations, Nation::getBalance))));
    }

    /** The integration of the running land-claim plug-in ("Lands"), for the plug-in asking. */
    public static LandsIntegration of(Plugin requester) {
        Plugin lands = Bukkit.getPluginManager().getPlugin("Lands");
        if (!(lands instanceof standin.lands.LandsPlugin landsPlugin)) {
            throw new IllegalStateException("The land-claim plug-in (Lands) is not loaded; asked by " + requester.getName());
        }
        return landsPlugin.getIntegration();
    }

    /** Creates a land owned by the player; null when the name is taken. */
    @Nullable
    public Land createLand(@NotNull String name, @NotNull UUID owner) {
        if (getLandByName(name) != null) return null;
        Land land = new Land(this, nextLandId.getAndIncrement(), name, owner);
        lands.add(land);
        return land;
    }

    /** Creates a nation with the land as capital; null when the name is taken or the land is in a nation already. */
    @Nullable
    public Nation createNation(@NotNull String name, @NotNull Land capital) {
        if (getNationByName(name) != null || !capital.exists() || capital.getNation() != null) return null;
        Nation nation = new Nation(this, nextNationId.getAndIncrement(), name, capital);
        nations.add(nation);
        return nation;
    }

    public Collection<Land> getLands() {
        List<Land> list = new ArrayList<>();
        for (Land land : lands) {
            if (land.exists()) list.add(land);
        }
        return list;
    }

    public Collection<Nation> getNations() {
        List<Nation> list = new ArrayList<>();
        for (Nation nation : nations) {
            if (nation.exists()) list.add(nation);
        }
        return list;
    }

    @Nullable
    public Land getLandById(int id) {
        for (Land land : getLands()) {
            if (land.getId() == id) return land;
        }
        return null;
    }

    @Nullable
    public Nation getNationById(int id) {
        for (Nation nation : getNations()) {
            if (nation.getId() == id) return nation;
        }
        return null;
    }

    /** Names match ignoring case and colour codes. */
    @Nullable
    public Land getLandByName(String name) {
        for (Land land : getLands()) {
            if (sameName(land, name)) return land;
        }
        return null;
    }

    @Nullable
    public Nation getNationByName(String name) {
        for (Nation nation : getNations()) {
            if (sameName(nation, name)) return nation;
        }
        return null;
    }

    private static boolean sameName(MemberHolder holder, String name) {
        return holder.getName().replaceAll("§.", "").equalsIgnoreCase(name.replaceAll("§.", ""));
    }

    @Nullable
    public MemberHolder getMemberholderByULID(ULID ulid) {
        for (Land land : getLands()) {
            if (land.getULID().equals(ulid)) return land;
        }
        for (Nation nation : getNations()) {
            if (nation.getULID().equals(ulid)) return nation;
        }
        return null;
    }

    @Nullable
    public Land getLandByChunk(World world, int chunkX, int chunkZ) {
        for (Land land : getLands()) {
            if (land.hasChunk(world, chunkX, chunkZ)) return land;
        }
        return null;
    }

    /** Claims are kept in memory, so unloaded chunks are looked up the same way. */
    @Nullable
    public Land getLandByUnloadedChunk(World world, int chunkX, int chunkZ) {
        return getLandByChunk(world, chunkX, chunkZ);
    }

    /** The sub-area at the location, else the claiming land's default area; null in the wilderness. */
    @Nullable
    public Area getArea(Location location) {
        World world = location.getWorld();
        if (world == null) return null;
        Land land = getLandByChunk(world, location.getBlockX() >> 4, location.getBlockZ() >> 4);
        if (land == null) return null;
        Container container = land.getContainer(world);
        if (container == null || !container.isInYLevel(location.getBlockY())) return null;
        Area area = land.getArea(location);
        return area != null ? area : land.getDefaultArea();
    }

    /** The land world for a Bukkit world. */
    public LandWorld getWorld(World world) {
        return worlds.computeIfAbsent(world.getName(), k -> new LandWorld(world));
    }

    /** The online player's data; null when the player is offline. */
    @Nullable
    public LandPlayer getLandPlayer(UUID uuid) {
        return Bukkit.getPlayer(uuid) == null ? null : new LandPlayer(this, uuid);
    }

    /** Completes with null for a player who never joined and is in no land. */
    public CompletableFuture<OfflinePlayer> getOfflineLandPlayer(UUID uuid) {
        boolean known = seenPlayers.contains(uuid) || Bukkit.getPlayer(uuid) != null;
        for (Land land : getLands()) {
            known |= land.isTrusted(uuid);
        }
        return CompletableFuture.completedFuture(known ? new OfflinePlayer(this, uuid) : null);
    }

    /** Records that a player joined the server. */
    public void addSeenPlayer(UUID uuid) {
        seenPlayers.add(uuid);
    }

    @Nullable
    public SortingContext<?> getSortingContext(String id) {
        return sortingContexts.get(id);
    }

    /** A server-wide announcement: fires BroadcastEvent and shows the text to every online player. */
    public void broadcast(String message) {
        BroadcastEvent event = new BroadcastEvent(message);
        Bukkit.getPluginManager().callEvent(event);
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendMessage(event.parseMessage(getLandPlayer(player.getUniqueId())));
        }
    }
}
