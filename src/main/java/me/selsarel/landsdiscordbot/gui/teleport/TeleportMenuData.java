/*
 * Holds the state behind a teleport menu: the caller's key-to-position map, an optional world
 * filter, the filtered list built from it, and the placeholder keys with their per-position
 * values. teleport checks the permission, then charges the cost when an economy service is
 * present, and only after that builds the teleport task. removeKey edits the shared map and marks
 * it changed, and needsUpdate combines that flag with the target's connection state.
 */
package me.selsarel.landsdiscordbot.gui.teleport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.teleport.TeleportTask;
import me.selsarel.landsdiscordbot.core.service.economy.EconomyService;
import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;
import me.selsarel.landsdiscordbot.positionimpl.ServerLocationImpl;

import org.apache.commons.lang3.ArrayUtils;
import org.bukkit.World;
import org.jetbrains.annotations.Nullable;

public class TeleportMenuData {

    protected final CachedPlayer playerData, target;
    protected final Map<Integer, ? extends BlockPositionImpl> positions;
    protected final World world;
    @Nullable
    public final String[] placeholders;
    public List<? extends BlockPositionImpl> filtered;
    @Nullable
    protected Object selection;
    private boolean changed;

    public TeleportMenuData(CachedPlayer playerData, CachedPlayer target, @Nullable World filter, Map<Integer, ? extends BlockPositionImpl> map, String[] p) {
        this.playerData = playerData;
        this.target = target;
        this.positions = map;
        this.world = filter;

        // The first four keys line up with the four values from buildPlaceholders and the caller's
        // keys follow, so extra values must come in the same order as p.
        this.placeholders = ArrayUtils.addAll(new String[]{
                "{world}",
                "{x}", "{y}", "{z}"
        }, p);
    }

    public final String[] buildPlaceholders(BlockPositionImpl coordinate, String[] append) {
        return ArrayUtils.addAll(new String[]{
                coordinate.world.getName(),
                String.valueOf(coordinate.getX()),
                String.valueOf(coordinate.getY()),
                String.valueOf(coordinate.getZ())
        }, append);
    }

    public enum TeleportResult {
        SUCCESS, FAILURE_COST, FAILURE_PERMISSION
    }

    /**
     * A linear scan by equality that returns the first matching key, or null when no entry
     * matches.
     */
    public Integer findKey(BlockPositionImpl coordinate) {
        for (Map.Entry<Integer, ? extends BlockPositionImpl> entry : this.positions.entrySet()) {
            if (entry.getValue().equals(coordinate)) {
                return entry.getKey();
            }
        }

        return null;
    }

    public static TeleportResult teleport(Enum<?> teleportKey, CachedPlayer playerData, BlockPositionImpl coordinate, double cost) {
        if (!playerData.getPlayer().hasPermission(CorePlugin.getInstance().getPermPrefix() + ".teleport")) {
            return TeleportResult.FAILURE_PERMISSION;
        }

        EconomyService economyService = CorePlugin.getInstance().getEconomyIntegration();

        // With no economy service the teleport is free; the withdrawal happens before the task is
        // built, so the player is charged only on the path that returns SUCCESS.
        if (economyService != null && !economyService.withdrawPlayer(playerData.getPlayer(), cost)) {
            return TeleportResult.FAILURE_COST;
        }

        // The destination is centred on the block and one block above it, so block 10, 64, -3
        // becomes 10.5, 65.0, -2.5.
        new TeleportTask.Builder(
                teleportKey,
                playerData,
                new ServerLocationImpl(
                        CorePlugin.getInstance().getPlatformName(),
                        coordinate.getWorld().getName(),
                        coordinate.getX() + 0.5,
                        coordinate.getY() + 1,
                        coordinate.getZ() + 0.5))
                .setCost(cost)
                .build();

        return TeleportResult.SUCCESS;
    }

    public static class ClickResult {

        public final boolean handled;
        public final boolean refresh;

        public ClickResult(boolean handled, boolean refresh) {
            this.handled = handled;
            this.refresh = refresh;
        }
    }

    /**
     * A null world keeps every position; otherwise each position's world is compared with the
     * filter by equality. In both cases the result is a new list in the map's iteration order.
     */
    public final void applyFilter() {
        this.filtered = this.world == null
                ? new ArrayList<>(this.positions.values())
                : this.positions.values().stream()
                .filter(c -> c.world.equals(this.world)).collect(Collectors.toList());
    }

    public int size() {
        return this.filtered.size();
    }

    public final void removeKey(int id) {
        // The map is the one passed to the constructor, so the caller's map loses the entry too
        // and must support removal.
        this.positions.remove(id);
        this.changed = true;
    }

    /**
     * True only after a removal while the target is reported offline by isConnected.
     */
    public boolean needsUpdate() {
        return this.changed && !this.target.isConnected();
    }
}
