package me.selsarel.landsdiscordbot.teleport;

import com.google.gson.JsonObject;

import java.util.UUID;

import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.positionimpl.ServerLocationImpl;
import me.selsarel.landsdiscordbot.redis.topic.RedisPayload;

import org.jetbrains.annotations.NotNull;

/**
 * A teleport sent to the server that holds its destination; that server runs it once the player is
 * there.
 */
public class CrossServerTeleport extends RedisPayload<TeleportTask> {
    public final UUID playerId;
    public final ServerLocationImpl location;

    /**
     * The payload carries the player id and location separately from the task, because only these
     * travel over Redis.
     */
    public CrossServerTeleport(@NotNull TeleportTask task) {
        // Addressed to the destination server only.
        super(task.getLocation().getServer(), task);
        this.playerId = task.getPlayerData().getUniqueId();
        this.location = task.getLocation();
    }

    /**
     * Rebuilds a received teleport. The keys read here must match those written by toJson:
     * "player", plus "location" with server, world, x, y and z.
     */
    public CrossServerTeleport(@NotNull JsonObject server, @NotNull JsonObject json) {
        super(server);
        this.playerId = UUID.fromString(json.get("player").getAsString());

        JsonObject loc = json.getAsJsonObject("location");
        this.location = new ServerLocationImpl(
                loc.get("server").getAsString(),
                loc.get("world").getAsString(),
                loc.get("x").getAsDouble(),
                loc.get("y").getAsDouble(),
                loc.get("z").getAsDouble());
    }

    /**
     * Runs the teleport for the player, who is on this server now; there is no countdown, since
     * the player already waited on the server they came from.
     */
    public void send(@NotNull CachedPlayer playerData) {
        // The key is null and the cost stays 0. build() starts the task, and with delay 0 it
        // teleports at once.
        new TeleportTask.Builder(null, playerData, location).build();
    }

    @NotNull
    @Override
    public JsonObject toJson() {
        // The base fields come from the super class; this only adds the teleport's own keys.
        JsonObject json = super.toJson();
        json.addProperty("player", playerId.toString());

        JsonObject loc = new JsonObject();
        loc.addProperty("server", location.getServer());
        loc.addProperty("world", location.getWorld());
        // Yaw and pitch are not sent; the teleport on the receiving server keeps the player's
        // current facing.
        loc.addProperty("x", location.getX());
        loc.addProperty("y", location.getY());
        loc.addProperty("z", location.getZ());
        json.add("location", loc);
        return json;
    }
}
