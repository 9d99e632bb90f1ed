package me.selsarel.landsdiscordbot.network.packet.data;

import com.google.gson.JsonObject;

import me.selsarel.landsdiscordbot.redis.topic.RedisPayload;

import org.jetbrains.annotations.NotNull;

/**
 * A packet with no payload; its only content is the server header from the base class.
 */
public class ServerStatusPacket extends RedisPayload<Object> {

    public ServerStatusPacket(
    ) {
        // A null payload marks an outgoing status packet that carries nothing beyond the base
        // fields; the cast selects the payload constructor, not the JSON one.
        super((Object) null);
    }

    public ServerStatusPacket(
            @NotNull JsonObject server
    ) {
        super(server);
    }
}
