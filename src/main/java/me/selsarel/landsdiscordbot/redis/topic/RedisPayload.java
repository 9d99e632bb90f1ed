/*
 * Base message for Redis topics, carrying the sending server's name and an optional target server.
 * Outgoing payloads take the sender from this server's config, while incoming ones are rebuilt
 * from the JSON "server" object with the value left null for subclasses to fill. toJson writes
 * only sender and target, and subclasses add their own fields.
 */
package me.selsarel.landsdiscordbot.redis.topic;

import com.google.gson.JsonObject;

import me.selsarel.landsdiscordbot.core.PluginCore;
import me.selsarel.landsdiscordbot.util.JsonArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RedisPayload<V> {

    /**
     * Transient, so Gson reflection skips it; the value travels only through subclass toJson code.
     */
    protected transient V payload;
    protected String sender;
    protected @Nullable String target;

    public RedisPayload(V v) {
        this(null, v);
    }

    public void setPayload(V v) {
        this.payload = v;
    }

    public RedisPayload(@Nullable String targetServerName, V v) {
        this.payload = v;
        this.target = targetServerName;
        this.sender = PluginCore.getInstance().getCache().getConfig().getServerName();
    }

    public RedisPayload(@NotNull JsonObject server) {
        this.target = JsonArrayUtil.optString(server, "target");
        this.sender = server.get("sender").getAsString();
        this.payload = null;
    }

    public @NotNull JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();

        JsonObject server = new JsonObject();
        server.addProperty("sender", this.sender);
        server.addProperty("target", this.target);

        jsonObject.add("server", server);

        return jsonObject;
    }

    // Untargeted messages from other servers, or messages targeted at this server.
    public boolean isForThisServer() {
        String serverName = PluginCore.getInstance().getCache().getConfig().getServerName();
        // && binds before ||, so with this server named a, a payload from b with no target passes,
        // one from a with no target fails, and any payload targeted at a passes, even from a.
        return !serverName.equals(getSender()) && target == null || serverName.equals(this.target);
    }

    public String getSender() {
        return sender;
    }

    public final V getPayload() {
        return payload;
    }
}
