// Stand-in for Discord: a loopback REST server and websocket gateway with one guild, that the real JDA logs in to,
// and through which tests do what Discord users do (messages, slash commands, button clicks, joins, deletions).
package standin.discord;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers only the REST routes and gateway opcodes the tests use, for one guild, with no token
 * checks, rate limits or heartbeat deadlines, unlike Discord. State lives in maps guarded by this
 * object's lock. Gateway events go out only while an identified session is open, and nothing is
 * replayed after a reconnect.
 */
public class DiscordStandIn {

    public static final long ADMINISTRATOR = 8;
    /** What a new guild's @everyone may do: view, send, read history, connect, speak, use application commands. */
    public static final long EVERYONE = (1L << 10) | (1L << 11) | (1L << 16) | (1L << 20) | (1L << 21) | (1L << 31);
    private static final Pattern PAYLOAD_JSON = Pattern.compile("name=\"payload_json\"[^\\r\\n]*\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n(.*?)\\r?\\n--", Pattern.DOTALL);

    private static final long DISCORD_EPOCH = 1420070400000L;
    private final AtomicLong ids = new AtomicLong();
    private final AtomicLong sequence = new AtomicLong();
    public final String guildId = nextId();
    public final String applicationId = nextId();
    public final String botId = applicationId;
    private final String botRoleId = nextId();
    private final Map<String, JsonObject> roles = new LinkedHashMap<>();
    private final Map<String, JsonObject> members = new LinkedHashMap<>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> messages = new LinkedHashMap<>();
    private final List<JsonObject> interactionReplies = new ArrayList<>();
    private final Map<String, JsonObject> interactions = new LinkedHashMap<>();
    private final Map<String, JsonObject> responses = new LinkedHashMap<>();
    private JsonArray commands = new JsonArray();
    private JsonObject presence;
    private HttpServer rest;
    private Gateway gateway;
    private final CountDownLatch identified = new CountDownLatch(1);

    public DiscordStandIn() {
        roles.put(guildId, role(guildId, "@everyone", EVERYONE));
        roles.put(botRoleId, role(botRoleId, "Bot", ADMINISTRATOR));
        addMember(botId, "LandsBot", botRoleId);
    }

    public synchronized DiscordStandIn start() throws IOException, InterruptedException {
        rest = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rest.createContext("/api/v10/", this::handle);
        rest.start();
        gateway = new Gateway(new InetSocketAddress("127.0.0.1", 0));
        gateway.setReuseAddr(true);
        gateway.start();
        gateway.started.await(10, TimeUnit.SECONDS);
        return this;
    }

    public void stop() {
        try {
            if (gateway != null) gateway.stop(1000);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        if (rest != null) rest.stop(0);
    }

    public String getRestUrl() {
        return "http://127.0.0.1:" + rest.getAddress().getPort() + "/api/v10/";
    }

    public String getGatewayUrl() {
        return "ws://127.0.0.1:" + gateway.getPort();
    }

    public boolean awaitLogin(long seconds) throws InterruptedException {
        return identified.await(seconds, TimeUnit.SECONDS);
    }

    // ---- the guild's state, as the tests set it up and read it ----

    /** A snowflake of the current time: JDA reads an interaction's age from its id. */
    public String nextId() {
        // Unlike Discord's snowflakes, the low 22 bits hold no worker, process or increment
        // fields. Ids made in the same millisecond just count up from the time value: now, then
        // now+1.
        long now = (System.currentTimeMillis() - DISCORD_EPOCH) << 22;
        return Long.toString(ids.updateAndGet(last -> Math.max(last + 1, now)));
    }

    public synchronized JsonObject addMember(String userId, String name, String... roleIds) {
        JsonObject member = new JsonObject();
        member.add("user", user(userId, name));
        JsonArray r = new JsonArray();
        for (String roleId : roleIds) r.add(roleId);
        member.add("roles", r);
        member.addProperty("joined_at", "2024-01-01T00:00:00.000000+00:00");
        members.put(userId, member);
        return member;
    }

    public synchronized String addChannel(String name, int type, String parentId) {
        JsonObject channel = new JsonObject();
        String id = nextId();
        channel.addProperty("id", id);
        channel.addProperty("type", type);
        channel.addProperty("name", name);
        channel.addProperty("position", channels.size());
        channel.add("permission_overwrites", new JsonArray());
        if (parentId != null) channel.addProperty("parent_id", parentId);
        if (type == 2) {
            channel.addProperty("bitrate", 64000);
            channel.addProperty("user_limit", 0);
        }
        channel.addProperty("guild_id", guildId);
        channels.put(id, channel);
        if (gateway != null && gateway.session != null) dispatch("CHANNEL_CREATE", channel);
        return id;
    }

    public synchronized JsonObject channel(String id) {
        return channels.get(id);
    }

    public synchronized JsonObject channelByName(String name) {
        return channels.values().stream().filter(c -> c.get("name").getAsString().equals(name)).findFirst().orElse(null);
    }

    public synchronized List<JsonObject> messages(String channelId) {
        return new ArrayList<>(messages.getOrDefault(channelId, List.of()));
    }

    public synchronized List<JsonObject> interactionReplies() {
        return new ArrayList<>(interactionReplies);
    }

    /** The message an interaction's response made or updated (as edited since), e.g. a menu to click on; null before the response. */
    public synchronized JsonObject response(String interactionId) {
        return responses.get(interactionId);
    }

    public synchronized JsonArray registeredCommands() {
        return commands.deepCopy();
    }

    /** The bot's presence as last sent through the gateway (IDENTIFY, then op 3 PRESENCE_UPDATE); null before login. */
    public synchronized JsonObject presence() {
        return presence == null ? null : presence.deepCopy();
    }

    /** Waits until the condition holds on the stand-in's state, or the time is out. */
    public boolean await(Predicate<DiscordStandIn> condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            synchronized (this) {
                if (condition.test(this)) return true;
            }
            Thread.sleep(50);
        }
        synchronized (this) {
            return condition.test(this);
        }
    }

    // ---- what Discord users do ----

    public synchronized JsonObject userMessage(String channelId, String userId, String content) {
        JsonObject message = message(channelId, members.get(userId).getAsJsonObject("user"), content);
        message.addProperty("guild_id", guildId);
        JsonObject member = members.get(userId).deepCopy();
        member.remove("user");
        message.add("member", member);
        messages.computeIfAbsent(channelId, k -> new ArrayList<>()).add(message);
        dispatch("MESSAGE_CREATE", message);
        return message;
    }

    /** A slash command: /name subcommand option=value... (options in pairs: name, value). */
    public synchronized String slashCommand(String channelId, String userId, String name, String subcommand, String... options) {
        JsonObject data = new JsonObject();
        data.addProperty("id", commandId(name));
        data.addProperty("name", name);
        data.addProperty("type", 1);
        JsonArray sub = new JsonArray();
        for (int i = 0; i + 1 < options.length; i += 2) {
            JsonObject option = new JsonObject();
            // Every option goes out as type 3 (string), whatever type the command declared, unlike
            // Discord, which sends integers, users and other options with their own types.
            option.addProperty("type", 3);
            option.addProperty("name", options[i]);
            option.addProperty("value", options[i + 1]);
            sub.add(option);
        }
        JsonArray top = new JsonArray();
        if (subcommand != null) {
            String[] path = subcommand.split(" ");
            JsonObject leaf = new JsonObject();
            leaf.addProperty("type", 1);
            leaf.addProperty("name", path[path.length - 1]);
            leaf.add("options", sub);
            if (path.length == 2) {
                JsonObject group = new JsonObject();
                group.addProperty("type", 2);
                group.addProperty("name", path[0]);
                JsonArray inner = new JsonArray();
                inner.add(leaf);
                group.add("options", inner);
                top.add(group);
            } else {
                top.add(leaf);
            }
        } else {
            top = sub;
        }
        data.add("options", top);
        return interaction(2, channelId, userId, data, null);
    }

    public synchronized String clickButton(String channelId, String userId, JsonObject message, String customId) {
        JsonObject data = new JsonObject();
        data.addProperty("custom_id", customId);
        data.addProperty("component_type", 2);
        return interaction(3, channelId, userId, data, message);
    }

    public synchronized void memberJoins(String userId, String name) {
        JsonObject member = addMember(userId, name).deepCopy();
        member.addProperty("guild_id", guildId);
        dispatch("GUILD_MEMBER_ADD", member);
    }

    public synchronized void deleteChannel(String channelId) {
        JsonObject channel = channels.remove(channelId);
        if (channel != null) dispatch("CHANNEL_DELETE", channel);
    }

    // ---- JSON shapes ----

    private JsonObject user(String id, String name) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("username", name);
        user.addProperty("discriminator", "0");
        if (id.equals(botId)) user.addProperty("bot", true);
        return user;
    }

    private JsonObject role(String id, String name, long permissions) {
        JsonObject role = new JsonObject();
        role.addProperty("id", id);
        role.addProperty("name", name);
        role.addProperty("permissions", Long.toString(permissions));
        role.addProperty("position", roles.size());
        role.addProperty("color", 0);
        return role;
    }

    private JsonObject message(String channelId, JsonObject author, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("id", nextId());
        message.addProperty("channel_id", channelId);
        message.addProperty("type", 0);
        message.add("author", author);
        message.addProperty("content", content == null ? "" : content);
        // Mentions stay empty and the timestamp is fixed, unlike Discord, which fills mentions
        // from the content and stamps the time of sending.
        message.add("mentions", new JsonArray());
        message.add("mention_roles", new JsonArray());
        message.add("embeds", new JsonArray());
        message.add("components", new JsonArray());
        message.add("attachments", new JsonArray());
        message.addProperty("timestamp", "2024-01-01T00:00:00.000000+00:00");
        return message;
    }

    private JsonObject botMessage(String channelId, JsonObject body) {
        JsonObject message = message(channelId, user(botId, "LandsBot"), body.has("content") && !body.get("content").isJsonNull() ? body.get("content").getAsString() : "");
        update(message, body);
        return message;
    }

    /** Takes the embeds and components of a message body; Discord gives each embed its type. */
    private static void update(JsonObject message, JsonObject body) {
        for (String key : new String[]{"embeds", "components"}) {
            if (body.has(key) && body.get(key).isJsonArray()) message.add(key, body.get(key).deepCopy());
        }
        message.getAsJsonArray("embeds").forEach(e -> {
            if (!e.getAsJsonObject().has("type")) e.getAsJsonObject().addProperty("type", "rich");
        });
    }

    private String commandId(String name) {
        for (JsonElement command : commands) {
            if (command.getAsJsonObject().get("name").getAsString().equals(name)) return command.getAsJsonObject().get("id").getAsString();
        }
        return nextId();
    }

    private String interaction(int type, String channelId, String userId, JsonObject data, JsonObject message) {
        JsonObject interaction = new JsonObject();
        String id = nextId();
        interaction.addProperty("id", id);
        interaction.addProperty("application_id", applicationId);
        interaction.addProperty("type", type);
        interaction.addProperty("token", "token-" + id);
        interaction.addProperty("version", 1);
        interaction.addProperty("channel_id", channelId);
        JsonObject channel = new JsonObject();
        channel.addProperty("id", channelId);
        channel.addProperty("type", channels.get(channelId).get("type").getAsInt());
        interaction.add("channel", channel);
        JsonObject guild = new JsonObject();
        guild.addProperty("id", guildId);
        interaction.add("guild", guild);
        interaction.addProperty("guild_id", guildId);
        JsonObject member = members.get(userId).deepCopy();
        // A fixed "0" stands in for the member's computed channel permissions, which Discord sends
        // here.
        member.addProperty("permissions", "0");
        interaction.add("member", member);
        interaction.add("data", data);
        if (message != null) interaction.add("message", message);
        interaction.addProperty("context", 0);
        interaction.add("authorizing_integration_owners", new JsonObject());
        interaction.addProperty("app_permissions", Long.toString(ADMINISTRATOR));
        interaction.addProperty("locale", "en-US");
        interaction.addProperty("guild_locale", "en-US");
        interaction.add("entitlements", new JsonArray());
        interactions.put(id, interaction);
        dispatch("INTERACTION_CREATE", interaction);
        return id;
    }

    private synchronized JsonObject guildCreate() {
        JsonObject guild = new JsonObject();
        guild.addProperty("id", guildId);
        guild.addProperty("name", "Stand-in Guild");
        guild.addProperty("owner_id", botId);
        guild.addProperty("member_count", members.size());
        guild.addProperty("afk_timeout", 300);
        guild.addProperty("verification_level", 0);
        guild.addProperty("default_message_notifications", 0);
        guild.addProperty("explicit_content_filter", 0);
        guild.addProperty("mfa_level", 0);
        guild.addProperty("nsfw_level", 0);
        guild.addProperty("premium_tier", 0);
        guild.addProperty("preferred_locale", "en-US");
        guild.add("features", new JsonArray());
        JsonArray r = new JsonArray();
        roles.values().forEach(r::add);
        guild.add("roles", r);
        JsonArray c = new JsonArray();
        channels.values().forEach(c::add);
        guild.add("channels", c);
        JsonArray m = new JsonArray();
        members.values().forEach(m::add);
        guild.add("members", m);
        for (String key : new String[]{"threads", "emojis", "stickers", "voice_states", "guild_scheduled_events", "presences"}) {
            guild.add(key, new JsonArray());
        }
        return guild;
    }

    // ---- gateway ----

    private synchronized void dispatch(String type, JsonObject data) {
        if (gateway == null || gateway.session == null) return;
        JsonObject payload = new JsonObject();
        payload.addProperty("op", 0);
        payload.addProperty("s", sequence.incrementAndGet());
        payload.addProperty("t", type);
        payload.add("d", data);
        gateway.session.send(payload.toString());
    }

    private class Gateway extends WebSocketServer {
        private final CountDownLatch started = new CountDownLatch(1);
        private volatile WebSocket session;

        Gateway(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            JsonObject hello = new JsonObject();
            hello.addProperty("op", 10);
            JsonObject d = new JsonObject();
            d.addProperty("heartbeat_interval", 41250);
            hello.add("d", d);
            conn.send(hello.toString());
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            JsonObject payload = JsonParser.parseString(text).getAsJsonObject();
            int op = payload.get("op").getAsInt();
            // Heartbeats are acknowledged but never required, though Discord closes a connection
            // that misses them. RESUME (op 6) and other unhandled opcodes get no answer.
            if (op == 1) {
                conn.send("{\"op\":11}");
            } else if (op == 3) {
                synchronized (DiscordStandIn.this) {
                    presence = payload.getAsJsonObject("d");
                }
            } else if (op == 2) {
                // The token in IDENTIFY is not checked, unlike Discord, which closes the
                // connection on a bad one.
                JsonObject identify = payload.getAsJsonObject("d");
                if (identify.has("presence")) {
                    synchronized (DiscordStandIn.this) {
                        presence = identify.getAsJsonObject("presence");
                    }
                }
                session = conn;
                JsonObject ready = new JsonObject();
                ready.addProperty("v", 10);
                ready.add("user", user(botId, "LandsBot"));
                JsonArray guilds = new JsonArray();
                JsonObject unavailable = new JsonObject();
                unavailable.addProperty("id", guildId);
                unavailable.addProperty("unavailable", true);
                guilds.add(unavailable);
                ready.add("guilds", guilds);
                ready.addProperty("session_id", "session-" + nextId());
                ready.addProperty("resume_gateway_url", getGatewayUrl());
                ready.add("private_channels", new JsonArray());
                JsonObject application = new JsonObject();
                application.addProperty("id", applicationId);
                application.addProperty("flags", 0);
                ready.add("application", application);
                dispatch("READY", ready);
                dispatch("GUILD_CREATE", guildCreate());
                identified.countDown();
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            // Events dispatched while no session is open are dropped, not kept for a resume as
            // Discord keeps them.
            if (conn == session) session = null;
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    // ---- REST ----

    private void handle(HttpExchange exchange) throws IOException {
        // The Authorization header is never read, so requests pass without a valid token, where
        // Discord answers 401.
        String route = exchange.getRequestURI().getPath().substring("/api/v10/".length());
        String method = exchange.getRequestMethod();
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String text = new String(raw, StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart")) {
            Matcher matcher = PAYLOAD_JSON.matcher(text);
            text = matcher.find() ? matcher.group(1) : "{}";
        }
        JsonElement body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
        String[] p = route.split("/");
        Object answer;
        synchronized (this) {
            answer = route(method, p, body);
        }
        if (answer == null) {
            respond(exchange, 404, "{\"message\":\"Unknown route\",\"code\":0}");
        } else if (answer instanceof Integer status) {
            respond(exchange, status, null);
        } else {
            respond(exchange, 200, answer.toString());
        }
    }

    /**
     * Only these routes exist. Any other route, including the GETs Discord serves for channels,
     * members or messages, falls through to 404.
     */
    private Object route(String method, String[] p, JsonElement body) {
        JsonObject o = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        if (p[0].equals("users") && p[1].equals("@me") && method.equals("GET")) {
            return user(botId, "LandsBot");
        }
        if (p[0].equals("applications") && p.length >= 3 && p[p.length - 1].equals("commands") && method.equals("PUT")) {
            JsonArray registered = new JsonArray();
            for (JsonElement command : body.getAsJsonArray()) {
                JsonObject c = command.getAsJsonObject().deepCopy();
                c.addProperty("id", nextId());
                c.addProperty("application_id", applicationId);
                c.addProperty("version", nextId());
                if (!c.has("type")) c.addProperty("type", 1);
                // Global and guild commands share one list, so a PUT to either replaces both,
                // unlike Discord, which keeps them apart.
                if (p.length == 5) c.addProperty("guild_id", guildId);
                registered.add(c);
            }
            commands = registered;
            return registered;
        }
        if (p[0].equals("guilds") && p.length == 3 && p[2].equals("channels") && method.equals("POST")) {
            String parent = o.has("parent_id") && !o.get("parent_id").isJsonNull() ? o.get("parent_id").getAsString() : null;
            // addChannel already dispatched CHANNEL_CREATE without the overwrites, so they arrive
            // in a second CHANNEL_UPDATE. Discord sends them within the single CHANNEL_CREATE.
            String id = addChannel(o.get("name").getAsString(), o.has("type") ? o.get("type").getAsInt() : 0, parent);
            JsonObject channel = channels.get(id);
            if (o.has("permission_overwrites")) {
                channel.add("permission_overwrites", normalizeOverrides(o.getAsJsonArray("permission_overwrites")));
                dispatch("CHANNEL_UPDATE", channel);
            }
            return channel;
        }
        if (p[0].equals("channels") && p.length >= 2 && channels.containsKey(p[1])) {
            JsonObject channel = channels.get(p[1]);
            if (p.length == 2 && method.equals("PATCH")) {
                // Every field of the body is copied onto the channel without the validation
                // Discord applies.
                o.entrySet().forEach(e -> channel.add(e.getKey(), e.getValue()));
                dispatch("CHANNEL_UPDATE", channel);
                return channel;
            }
            if (p.length == 2 && method.equals("DELETE")) {
                deleteChannel(p[1]);
                return channel;
            }
            if (p.length == 3 && p[2].equals("messages") && method.equals("POST")) {
                JsonObject message = botMessage(p[1], o);
                message.addProperty("guild_id", guildId);
                // The bot's own message is stored, but no MESSAGE_CREATE is dispatched, unlike
                // Discord, which also sends it to the bot's gateway.
                messages.computeIfAbsent(p[1], k -> new ArrayList<>()).add(message);
                return message;
            }
            if (p.length == 4 && p[2].equals("permissions")) {
                JsonArray overrides = channel.getAsJsonArray("permission_overwrites");
                for (int i = overrides.size() - 1; i >= 0; i--) {
                    if (overrides.get(i).getAsJsonObject().get("id").getAsString().equals(p[3])) overrides.remove(i);
                }
                // Any method other than PUT on this route removes the override, not only DELETE.
                if (method.equals("PUT")) {
                    JsonObject override = o.deepCopy();
                    override.addProperty("id", p[3]);
                    overrides.add(normalizeOverride(override));
                }
                dispatch("CHANNEL_UPDATE", channel);
                return 204;
            }
        }
        if (p[0].equals("interactions") && p.length == 4 && p[3].equals("callback")) {
            JsonObject reply = o.deepCopy();
            reply.addProperty("interaction_id", p[1]);
            interactionReplies.add(reply);
            keepResponse(p[1], o);
            return 204;
        }
        if (p[0].equals("webhooks") && p.length >= 3) {
            JsonObject reply = o.deepCopy();
            reply.addProperty("interaction_token", p[2]);
            reply.addProperty("webhook_route", p.length > 3 ? String.join("/", java.util.Arrays.copyOfRange(p, 3, p.length)) : "followup");
            interactionReplies.add(reply);
            JsonObject original = responses.get(p[2].substring("token-".length()));
            if (p.length > 3 && p[p.length - 1].equals("@original") && original != null) {
                if (method.equals("PATCH")) update(original, o);
                return original;
            }
            // Follow-ups, and edits of messages other than @original, make a new message in the
            // first text channel rather than in the interaction's channel, and it is not stored
            // with that channel's messages.
            return botMessage(firstTextChannel(), o);
        }
        return null;
    }

    /** A response to a slash command makes a message; one to a button click (types 6, 7) updates the clicked message. */
    private void keepResponse(String interactionId, JsonObject callback) {
        JsonObject interaction = interactions.get(interactionId);
        int type = callback.get("type").getAsInt();
        JsonObject data = callback.has("data") ? callback.getAsJsonObject("data") : new JsonObject();
        // Type 5 (deferred) already makes a message from the callback's data, where Discord shows
        // a loading state until a follow-up edits it.
        if (interaction == null || type < 4 || type > 7) return;
        JsonObject message;
        if ((type == 6 || type == 7) && interaction.has("message")) {
            message = interaction.getAsJsonObject("message");
            if (type == 7) update(message, data);
        } else {
            message = botMessage(interaction.get("channel_id").getAsString(), data);
            message.addProperty("guild_id", guildId);
            if (data.has("flags")) message.add("flags", data.get("flags"));
        }
        responses.put(interactionId, message);
    }

    private String firstTextChannel() {
        return channels.values().stream().filter(c -> c.get("type").getAsInt() == 0).map(c -> c.get("id").getAsString()).findFirst().orElse(guildId);
    }

    private JsonArray normalizeOverrides(JsonArray overrides) {
        JsonArray result = new JsonArray();
        overrides.forEach(e -> result.add(normalizeOverride(e.getAsJsonObject().deepCopy())));
        return result;
    }

    private JsonObject normalizeOverride(JsonObject override) {
        override.addProperty("id", override.get("id").getAsString());
        for (String key : new String[]{"allow", "deny"}) {
            override.addProperty(key, override.has(key) ? override.get(key).getAsString() : "0");
        }
        // Discord requires the type. Here a missing one becomes member (1) when the id is a known
        // member, and role (0) otherwise.
        if (!override.has("type")) override.addProperty("type", members.containsKey(override.get("id").getAsString()) ? 1 : 0);
        return override;
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // No rate-limit headers are sent, unlike Discord's responses.
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
