/*
 * Runs the plug-in as server "alpha" on a local Redis, and is skipped when nothing accepts a
 * connection on port 6379 within one second. A NetworkHandler subclass is installed as the core's
 * cache and connected. The test then listens on and publishes to Redisson topics named after
 * MessageType constants, acting as server "beta". The checks are: a hello gets a status addressed
 * to beta; names sent by beta are cached while names sent as alpha are ignored; a batch sent by
 * beta reaches a player here; and a message for a player who is not here goes out as a batch.
 */
package me.selsarel.landsdiscordbot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.cache.player.ExternalPlayer;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.PluginCore;
import me.selsarel.landsdiscordbot.database.reader.ValueReader;
import me.selsarel.landsdiscordbot.network.packet.MessageType;
import me.selsarel.landsdiscordbot.network.packet.PlayerInfo;
import me.selsarel.landsdiscordbot.network.packet.data.PlayerMessagePacket;
import me.selsarel.landsdiscordbot.redis.RedisBackend.RedisSettings;
import me.selsarel.landsdiscordbot.server.NetworkHandler;
import me.selsarel.landsdiscordbot.server.ServerInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.redisson.api.RTopic;

import standin.server.StandinPlayer;

/**
 * This server ("alpha") on the Redis at 127.0.0.1:6379, with another server ("beta") played by messages put on the
 * topics as that server would send them.
 */
class RedisNetworkTest {

    @TempDir
    Path dir;

    /** The network of a server without players of its own on other servers. */
    static final class Network extends NetworkHandler {
        Network(RedisSettings settings) {
            super(settings);
        }

        @Override
        public PlayerInfo buildPlayerStatus(CachedPlayer player) {
            return new PlayerInfo(player);
        }

        @Override
        public ExternalPlayer createPlayerData(PlayerInfo player, ServerInfo server) {
            throw new UnsupportedOperationException();
        }

        @Override
        public PlayerInfo parseStatus(JsonObject json) {
            return new PlayerInfo(json);
        }

        @Override
        public Collection<ValueReader<?>> getDefaultCaches() {
            return List.of();
        }
    }

    /**
     * Subscribes to the topic named after type and parses each String message into a JsonObject.
     * The unbounded queue lets the test poll with a timeout for the next message.
     */
    private static BlockingQueue<JsonObject> listen(Network network, MessageType type) {
        BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
        network.getRedisson().getTopic(type.name()).addListener(String.class, (channel, msg) -> received.add(JsonParser.parseString(msg).getAsJsonObject()));
        return received;
    }

    /**
     * Publishes raw JSON as another server would, skipping the handler's own packet encoding.
     */
    private static void send(Network network, MessageType type, String json) {
        RTopic topic = network.getRedisson().getTopic(type.name());
        topic.publish(json);
    }

    @Test
    void serversExchangeStatusNamesAndMessages() throws Exception {
        try (Socket socket = new Socket()) {
            // The probe waits at most 1000 ms.
            socket.connect(new InetSocketAddress("127.0.0.1", 6379), 1000);
        } catch (Exception e) {
            // assumeTrue(false) aborts the test as skipped rather than failed.
            assumeTrue(false, "no Redis on 127.0.0.1:6379");
        }

        try (TestServer test = TestServer.start(dir)) {
            assertTrue(test.awaitBot());
            // The server name passed here, alpha, is what the status check below expects as
            // sender.
            Network network = new Network(new RedisSettings("redis://127.0.0.1", 6379, "", "", 0, "alpha", false));
            PluginCore.getInstance().setCache(network);
            network.connect(getClass().getClassLoader());
            assertTrue(network.isConnected(), test.console());
            // Listeners are added before anything is sent, because Redis pub/sub does not keep
            // messages for subscribers that join later.
            BlockingQueue<JsonObject> statuses = listen(network, MessageType.SERVER_STATUS);
            BlockingQueue<JsonObject> messages = listen(network, MessageType.PLAYER_SEND_MESSAGE);

            // a hello is answered with this server's players, addressed to the server that said it
            send(network, MessageType.SERVER_HELLO, "{\"server\":{\"sender\":\"beta\"}}");
            // poll returns null after 10 seconds with no message, which assertNotNull reports
            // along with the console output.
            JsonObject status = statuses.poll(10, TimeUnit.SECONDS);
            assertNotNull(status, test.console());
            assertEquals("alpha", status.getAsJsonObject("server").get("sender").getAsString());
            assertEquals("beta", status.getAsJsonObject("server").get("target").getAsString());

            // names from another server are cached; what this server sent itself is not taken again
            UUID zed = UUID.randomUUID();
            UUID own = UUID.randomUUID();
            String names = "{\"server\":{\"sender\":\"%s\"},\"players\":[{\"uuid\":\"%s\",\"name\":\"%s\",\"skin\":\"http://127.0.0.1/s.png\"}]}";
            // Own is sent with sender alpha, so it reads as this server's own message and is
            // expected to stay out of the cache.
            send(network, MessageType.PLAYER_NAMES_SKINS_UPDATED, names.formatted("alpha", own, "Own"));
            send(network, MessageType.PLAYER_NAMES_SKINS_UPDATED, names.formatted("beta", zed, "Zed"));
            assertTrue(test.discord.await(d -> CorePlugin.getInstance().getPlayerDataCache().getData(zed) != null, 10_000), test.console());
            assertEquals("Zed", CorePlugin.getInstance().getPlayerDataCache().getData(zed).getName());
            assertNull(CorePlugin.getInstance().getPlayerDataCache().getData(own));

            // a batch of messages from another server reaches the player here
            StandinPlayer alice = test.server.join("Alice");
            // The placeholder {permission} is paired with the value x.y, so finding x.y in Alice's
            // messages shows the key was resolved and filled in.
            String entry = "{\"server\":{\"sender\":\"beta\"},\"player\":\"" + alice.getUniqueId() + "\",\"messageKey\":\"general.no-permission\",\"placeholders\":[\"{permission}\"],\"values\":[\"x.y\"]}";
            send(network, MessageType.PLAYER_SEND_MESSAGE, "{\"server\":{\"sender\":\"beta\"},\"entries\":[" + entry + "]}");
            assertTrue(test.discord.await(d -> String.join("\n", alice.getMessages()).contains("x.y"), 10_000), test.console() + alice.getMessages());
            // The listener also received the batch the test just published, so it is cleared to
            // keep that batch from satisfying the next poll.
            messages.clear();

            // messages for players elsewhere are collected and sent as one batch
            UUID bob = UUID.randomUUID();
            // bob is a random UUID with no player online here, so the message has to leave as a
            // batch; join() waits until the publish completes.
            network.publish(MessageType.PLAYER_SEND_MESSAGE, new PlayerMessagePacket(bob, "general.no-permission", new String[0], new String[0])).join();
            JsonObject batch = messages.poll(10, TimeUnit.SECONDS);
            assertNotNull(batch, test.console());
            assertEquals(bob.toString(), batch.getAsJsonArray("entries").get(0).getAsJsonObject().get("player").getAsString());
            // The network is closed inside the try block, before the test server it was attached
            // to shuts down.
            network.close();
        }
    }
}
