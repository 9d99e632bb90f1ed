package me.selsarel.landsdiscordbot.redis;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

import me.selsarel.landsdiscordbot.core.PluginCore;

/**
 * An object that can be mirrored into a Redis ttl-map; getId() is the element key inside the map.
 */
public interface RedisPublishable {

    boolean isValid();

    @NotNull
    String getServerName();

    @NotNull
    CompletableFuture<Void> saveAsync();

    @NotNull
    String getId();

    @NotNull
    CompletableFuture<Void> deleteAsync();

    @NotNull
    JsonElement toJson();

    /**
     * Wrap a redis publishable that it contains data who send it.
     * Can be confirmed with isFromOtherServer(jsonObject) as method.
     *
     * @param redisPublishable the publishable to wrap
     * @return json
     */
    @NotNull
    static JsonObject wrap(@NotNull RedisPublishable redisPublishable) {
        JsonObject jsonObject = new JsonObject();
        // The sender's server name is stored next to the payload so receivers can skip their own
        // writes.
        jsonObject.addProperty("server", PluginCore.getInstance().getCache().getConfig().getServerName());
        jsonObject.add("object", redisPublishable.toJson());
        return jsonObject;
    }

    /**
     * Check if from other server
     *
     * @param jsonObject json data
     * @return is from other server
     */
    static boolean isFromOtherServer(@NotNull JsonObject jsonObject) {
        // Throws if the "server" property is absent or not a primitive; only objects built by
        // wrap() are expected here.
        return !PluginCore.getInstance().getCache().getConfig().getServerName().equals(jsonObject.get("server").getAsString());
    }
}
