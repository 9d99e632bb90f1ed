package me.selsarel.landsdiscordbot.teleport;

import java.util.concurrent.TimeUnit;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.service.scheduler.task.ScheduledTask2;
import me.selsarel.landsdiscordbot.network.packet.MessageType;
import me.selsarel.landsdiscordbot.positionimpl.ServerLocationImpl;
import me.selsarel.landsdiscordbot.server2.ServerInfo;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Teleports one player to a location on this or another server of the network. With a delay the
 * player has to stand still until the countdown ends; an unsafe destination is refused, and the
 * player may then force it with /confirmtp while the task has not expired.
 */
public class TeleportTask {
    /**
     * How long a finished, unsuccessful task can still be forced with /confirmtp.
     */
    private static final long EXPIRY_MILLIS = 60_000L;
    /**
     * The proxy's plugin message channel; its "Connect" subchannel moves the player to the named
     * server.
     */
    private static final String PROXY_CHANNEL = "BungeeCord";

    public enum TeleportResult {
        SUCCESS, FAILURE_MOVED, FAILURE_UNSAFE, FAILURE_WORLD, FAILURE_LOGOUT
    }

    @Nullable
    private final Enum<?> key;
    @NotNull
    private final CachedPlayer playerData;
    @NotNull
    private final ServerLocationImpl location;
    private final double cost;
    private final int delay;
    /**
     * Expiry counts from creation, not from the end. Example: a 50 second countdown leaves about
     * 10 seconds to use /confirmtp.
     */
    private final long createdMillis = System.currentTimeMillis();

    @Nullable
    private Location startLocation;
    @Nullable
    private ScheduledTask2 countdown;
    @Nullable
    private TeleportResult result;

    private TeleportTask(@Nullable Enum<?> key, @NotNull CachedPlayer playerData, @NotNull ServerLocationImpl location, double cost, int delay) {
        this.key = key;
        this.playerData = playerData;
        this.location = location;
        this.cost = cost;
        this.delay = delay;
    }

    @Nullable
    public Enum<?> getKey() {
        return key;
    }

    @NotNull
    public CachedPlayer getPlayerData() {
        return playerData;
    }

    @NotNull
    public ServerLocationImpl getLocation() {
        return location;
    }

    public double getCost() {
        return cost;
    }

    /**
     * The countdown in seconds.
     */
    public int getDelay() {
        return delay;
    }

    public boolean isExpired() {
        // Strictly greater, so the task is still valid at exactly 60000 ms.
        return System.currentTimeMillis() - createdMillis > EXPIRY_MILLIS;
    }

    public boolean isSuccess() {
        return result == TeleportResult.SUCCESS;
    }

    /**
     * Whether the player left the block the countdown started on. Without a countdown, or while
     * the player is offline, nothing counts as a move.
     */
    public boolean hasMoved() {
        Player player = playerData.getPlayer();
        if (startLocation == null || player == null) {
            return false;
        }

        Location current = player.getLocation();
        // Only block coordinates are compared, so turning or shifting within the same block does
        // not cancel.
        return current.getWorld() != startLocation.getWorld()
                || current.getBlockX() != startLocation.getBlockX()
                || current.getBlockY() != startLocation.getBlockY()
                || current.getBlockZ() != startLocation.getBlockZ();
    }

    public Object sendMessage(String key, String[] placeholders, String[] values) {
        return playerData.sendMessage(key, placeholders, values);
    }

    /**
     * Starts the countdown, or teleports at once when there is no delay.
     */
    private void start() {
        // A teleport still counting down is stopped; it stays available as the previous one.
        TeleportTask running = playerData.getDestination();
        if (running != null) {
            running.stopCountdown();
        }

        playerData.setDestination(this, false);
        Player player = playerData.getPlayer();

        // An offline player goes straight to teleport, which then finishes with FAILURE_LOGOUT.
        if (delay <= 0 || player == null) {
            teleport(false);
            return;
        }

        // Set only when a countdown runs; this is what lets hasMoved stay false without one.
        startLocation = player.getLocation();
        sendMessage("teleportation.start", new String[]{"{sec}"}, new String[]{String.valueOf(delay)});

        // Multiplied as a long, so a very large delay in seconds cannot overflow int.
        final long endMillis = System.currentTimeMillis() + delay * 1000L;
        // Checks once per second on the player's scheduler. The second callback is treated as a
        // logout and also drops the task from /confirmtp.
        countdown = CorePlugin.getScheduler().runForEntityTimer(player, () -> {
            // A tick that fires after finish does nothing.
            if (result != null) {
                return;
            }

            if (hasMoved()) {
                sendMessage("teleportation.cancelled", new String[]{"{sec}"}, new String[]{String.valueOf(delay)});
                finish(TeleportResult.FAILURE_MOVED, false);
                return;
            }

            // Compared with wall time, so the teleport runs on the first tick at or after the end,
            // not on a tick count.
            if (System.currentTimeMillis() >= endMillis) {
                // Stopped before teleporting, so a later tick cannot run the teleport a second
                // time.
                stopCountdown();
                teleport(false);
            }
        }, () -> finish(TeleportResult.FAILURE_LOGOUT, true), 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Teleports without waiting for the countdown and without the safety check.
     */
    public void forceStart() {
        stopCountdown();
        // Cleared so that isSuccess reflects this attempt and not the failure that led to
        // /confirmtp.
        result = null;
        playerData.setDestination(this, true);
        teleport(true);
    }

    /**
     * Ends the task. The player's destination is cleared; with clearUnsafeDest the task is not kept
     * for /confirmtp either.
     */
    public void finish(@NotNull TeleportResult result, boolean clearUnsafeDest) {
        // The result is set before the countdown stops, so a tick already queued returns early.
        this.result = result;
        stopCountdown();

        // Only clears the destination while it is still this task; a newer teleport set in the
        // meantime is left alone.
        if (this.equals(playerData.getDestination())) {
            playerData.setDestination(null, clearUnsafeDest);
        }
    }

    private void stopCountdown() {
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
    }

    private void teleport(boolean force) {
        Player player = playerData.getPlayer();
        if (player == null || !player.isOnline()) {
            finish(TeleportResult.FAILURE_LOGOUT, true);
            return;
        }

        // The force flag does not travel. The destination server builds a plain task, so its
        // safety check runs there.
        if (!ServerInfo.isThisServer(location.getServer())) {
            connectToServer(player);
            return;
        }

        World world = Bukkit.getWorld(location.getWorld());
        if (world == null) {
            sendMessage("teleportation.world", new String[]{"{world}"}, new String[]{location.getWorld()});
            finish(TeleportResult.FAILURE_WORLD, true);
            return;
        }

        // Keeps the player's current yaw and pitch.
        Location target = new Location(world, location.getX(), location.getY(), location.getZ(), player.getLocation().getYaw(), player.getLocation().getPitch());
        if (!force && !isSafe(target)) {
            sendMessage("teleportation.unsafe", null, null);
            // clearUnsafeDest is false here so that the task stays available to /confirmtp.
            finish(TeleportResult.FAILURE_UNSAFE, false);
            return;
        }

        CorePlugin.getPlatform().teleport(player, target, PlayerTeleportEvent.TeleportCause.PLUGIN).thenAccept(success -> {
            // A null or false result from the platform counts as FAILURE_WORLD.
            finish(Boolean.TRUE.equals(success) ? TeleportResult.SUCCESS : TeleportResult.FAILURE_WORLD, true);
        });
    }

    /**
     * Hands the teleport to the destination server, which runs it when the player arrives, and
     * asks the proxy to move the player there.
     */
    private void connectToServer(@NotNull Player player) {
        // Published before the player is sent, so the destination server can hold the payload by
        // the time the player arrives.
        CorePlugin.getInstance().getRedisSettingsFactory().publish(MessageType.TELEPORTATION, new CrossServerTeleport(this));

        Plugin plugin = CorePlugin.getInstance().getPlugin();
        // sendPluginMessage needs the outgoing channel registered; this registers it on first use
        // only.
        if (!Bukkit.getMessenger().isOutgoingChannelRegistered(plugin, PROXY_CHANNEL)) {
            Bukkit.getMessenger().registerOutgoingPluginChannel(plugin, PROXY_CHANNEL);
        }

        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF("Connect");
        out.writeUTF(location.getServer());
        player.sendPluginMessage(plugin, PROXY_CHANNEL, out.toByteArray());

        // SUCCESS here means the handoff was sent, not that the player has arrived.
        finish(TeleportResult.SUCCESS, true);
    }

    /**
     * Room for the player's feet and head and solid ground below.
     */
    private static boolean isSafe(@NotNull Location target) {
        // The block that contains the coordinates. Example: y 64.5 checks feet at 64, head at 65
        // and ground at 63.
        Block feet = target.getBlock();
        Block head = feet.getRelative(0, 1, 0);
        Block ground = feet.getRelative(0, -1, 0);
        return !feet.getType().isSolid() && !head.getType().isSolid() && ground.getType().isSolid();
    }

    public static class Builder {
        @Nullable
        private final Enum<?> key;
        @NotNull
        private final CachedPlayer playerData;
        @NotNull
        private final ServerLocationImpl location;
        private double cost;
        /**
         * cost and delay default to 0 unless set.
         */
        private int delay;

        public Builder(@Nullable Enum<?> key, @NotNull CachedPlayer playerData, @NotNull ServerLocationImpl location) {
            this.key = key;
            this.playerData = playerData;
            this.location = location;
        }

        public Builder setCost(double cost) {
            this.cost = cost;
            return this;
        }

        /**
         * The countdown in seconds; 0, the default, teleports at once.
         */
        public Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        /**
         * Creates the task and starts it.
         */
        @NotNull
        public TeleportTask build() {
            // A built task is always started; there is no separate start call.
            TeleportTask task = new TeleportTask(key, playerData, location, cost, delay);
            task.start();
            return task;
        }
    }
}
