/*
 * Abstract per-player chunk visualisation that redraws the chunks around a location as it moves.
 * update() converts the location to chunk coordinates and returns early if the chunk, Y and world
 * are unchanged. Otherwise it calls redrawAll, draws every chunk in a square of radius
 * viewDistance and stores the new position. tick accumulates elapsed ticks and removes the view
 * from the player's data once they pass getMaxDistance, unless that returns -1. isUpdateDue and
 * markUpdated throttle updates by intervalMillis.
 */
package me.selsarel.landsdiscordbot.core.view;

import java.util.Collection;

import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.time.TimeUtil;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public abstract class ChunkView {

    protected final CachedPlayer playerData;
    protected final Player player;
    protected final int viewDistance;

    /**
     * Chunk coordinates and block Y from the last update; hasMoved compares against these.
     */
    protected int lastChunkX, lastChunkZ;
    protected int lastY;

    /**
     * Stays false until the first update, and that first pass skips both the move check and
     * redrawAll.
     */
    protected boolean initialized = false;
    protected int ticks = 0;
    protected World world;

    @Nullable
    protected final Long intervalMillis; // null = always update
    /**
     * Zero until markUpdated first runs, which isUpdateDue treats as due.
     */
    protected long lastUpdateTime;

    public ChunkView(CachedPlayer playerData, int viewDistance, boolean addToTask, @Nullable Long intervalMilliseconds) {
        this.playerData = playerData;
        this.viewDistance = viewDistance;
        this.player = playerData.getPlayer();
        this.world = player.getWorld();
        this.intervalMillis = intervalMilliseconds;

        if (addToTask) {
            playerData.addVisualisation(this, false);
        }
    }

    public final boolean isUpdateDue() {
        // Due when no interval is set, when markUpdated has never run (lastUpdateTime below 1), or
        // when the elapsed time reaches intervalMillis.
        return (intervalMillis == null) || lastUpdateTime < 1 || TimeUtil.elapsedSince(lastUpdateTime, "S") >= intervalMillis;
    }

    public boolean isPersistent() {
        return false;
    }

    public void tick(int interval) {
        this.ticks += interval;

        // With the default max of 30 and an interval of 10, ticks goes 10, 20, 30, 40, so the view
        // is removed on the fourth call.
        if (!this.isInfinite() && this.ticks > this.getMaxDistance()) {
            playerData.removeVisualisation(this, true);
        }
    }

    public void update() {
        Location location = getLocation();
        // >> 4 divides by 16 rounding toward negative infinity, so block x -1 falls in chunk -1,
        // not 0.
        int cx = location.getBlockX() >> 4;
        // Y comes from the player, not from getLocation, so an overridden location changes only
        // the chunk coordinates.
        int ny = player.getLocation().getBlockY();
        int cz = location.getBlockZ() >> 4;

        if (initialized) {
            if (!hasMoved(location.getWorld(), cx, ny, cz)) {
                return;
            }

            // After a move the whole view is redrawn before the new square is drawn.
            this.redrawAll();
        } else {
            initialized = true;
        }

        this.updateChunks(cx, cz);
        this.lastChunkX = cx;
        this.lastChunkZ = cz;
        this.lastY = ny;
        this.world = location.getWorld();
    }

    public int getMaxDistance() {
        return 30;
    }

    public Location getLocation() {
        return player.getLocation();
    }

    public int getHeightOffset() {
        return 0;
    }

    public abstract ViewMode getType();

    public boolean isActive() {
        // The check is strictly below the limit, so ticks equal to the max counts as inactive,
        // although tick removes the view only once ticks exceeds it.
        return ticks < this.getMaxDistance();
    }

    public boolean isInfinite() {
        return this.getMaxDistance() == -1;
    }

    public void onStop(boolean msg) {
    }

    public abstract boolean supportsWorld(World world);

    public void resetTicks() {
        this.ticks = 0;
    }

    /**
     * Any change of even one block in Y counts as movement, so climbing inside the same chunk
     * still triggers a redraw.
     */
    public boolean hasMoved(World world, int nx, int ny, int nz) {
        // Compared against the world stored by the last update.
        return this.lastChunkX != nx || nz != this.lastChunkZ || ny != this.lastY || !world.equals(this.world);
    }

    public final void markUpdated() {
        // onUpdate runs before the timestamp is stored.
        this.onUpdate();
        this.lastUpdateTime = System.currentTimeMillis();
    }

    protected void send(Collection<int[]> collection, Visualisable visualisable) {
        visualisable.sendChunks(collection);
    }

    protected abstract void redrawAll();

    protected void updateChunks(int cx, int cz) {
        // Draws (2 * viewDistance + 1) squared chunks; a viewDistance of 2 around chunk (5, 5)
        // covers x and z from 3 to 7, which is 25 chunks.
        for (int x = cx - viewDistance; x <= cx + viewDistance; x++) {
            for (int z = cz - viewDistance; z <= cz + viewDistance; z++) {
                this.drawChunk(x, z);
            }
        }
    }

    protected abstract void drawChunk(int x, int z);

    protected abstract void onUpdate();

    protected void register() {
        // The first update is scheduled on the core scheduler instead of running inside the
        // caller.
        CorePlugin.getScheduler().runTask(this::update);
    }

    protected boolean isInitialized() {
        return initialized;
    }

    public enum ViewMode {
        VIEW,
        SIMPLE,
        SELECTION,
        CAPTURE
    }
}
