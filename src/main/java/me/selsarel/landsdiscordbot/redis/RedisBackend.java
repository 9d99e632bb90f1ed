/*
 * Holds the connection settings and a registry of topics keyed by the toString of each topic's
 * enum key. The registry is static, so every backend instance shares one set of names. Subclasses
 * attach transport in addTopic and then call registerTopic. registerTopics feeds a list through
 * addTopic, and getTopic and requireTopic look topics up by the same key string.
 */
package me.selsarel.landsdiscordbot.redis;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import me.selsarel.landsdiscordbot.core.PluginCore;
import me.selsarel.landsdiscordbot.redis.topic.RedisTopic;

/**
 * Base class for Redis backends that keeps the registered topics and the connection settings.
 */
public abstract class RedisBackend implements RedisMessenger {

    /**
     * Registered topics
     */
    protected static final Map<String, RedisTopic<?, ?>> topics = new HashMap<>();

    /**
     * Configuration
     */
    @NotNull
    protected final RedisSettings config;

    /**
     * Constructor
     *
     * @param config redis settings
     */
    public RedisBackend(@NotNull RedisSettings config) {
        // Kept final so getConfig always returns the settings given at construction.
        this.config = config;
    }

    /**
     * Get connected status
     *
     * @return connected status
     */
    public abstract boolean isConnected();

    /**
     * Plain holder of connection values; username and password are read by connect, which skips
     * them when blank.
     */
    public static class RedisSettings {
        public final String address;
        public final String username;
        public final String password;
        private final String serverName;
        public final int port;
        public final int databaseIndex;
        private final boolean master;

        public RedisSettings(String address, int port, String username, String password, int databaseIndex, String serverName, boolean master) {
            this.address = address;
            this.port = port;
            this.username = username;
            this.databaseIndex = databaseIndex;
            this.password = password;
            this.serverName = serverName;
            this.master = master;
        }

        public boolean isMaster() {
            return master;
        }

        public String getServerName() {
            return serverName;
        }

        /**
         * Returns strings "null", port and database index -1, and master false.
         */
        public static RedisSettings defaults() {
            return new RedisSettings("null", -1, "null", "null", -1, "null", false);
        }
    }

    @Override
    @NotNull
    public final RedisSettings getConfig() {
        return config;
    }

    /**
     * Each failure is logged with the topic key and the loop carries on, so one bad topic does not
     * block the rest.
     */
    public final void registerTopics(@NotNull Collection<RedisTopic<?, ?>> topicList) {
        for (RedisTopic<?, ?> topic : topicList) {
            try {
                addTopic(topic);
            } catch(Throwable ex) {
                PluginCore.logError("Failed to register topic: " + topic.getKey(), ex);
            }
        }
    }

    /**
     * Names come from toString of the enum key, so constants with the same name from two different
     * enums collide here and throw.
     */
    protected final <V> void registerTopic(@NotNull RedisTopic<?, V> topic) {
        Objects.requireNonNull(topic, "topic can't be null");
        final String name = topic.getKey().toString();

        if (topics.containsKey(name)) {
            throw new IllegalStateException("Duplicate topic: " + name);
        }

        topics.put(name, topic);
        PluginCore.logInfo("Registered redis topic: " + name + " (" + getStatus() + ")");
    }

    @Override
    @Nullable
    public final <V> RedisTopic<?, V> getTopic(Enum<?> key) {
        // Unchecked cast: V is whatever the caller asks for, and an unknown key gives null.
        return (RedisTopic<?, V>) topics.get(key.toString());
    }

    @NotNull
    public final Collection<RedisTopic<?, ?>> getTopics() {
        return topics.values();
    }

    @NotNull
    @Override
    public final <V> RedisTopic<?, V> requireTopic(Enum<?> key) {
        // The exception message adds connection status and all registered names to help find a
        // missing registration.
        return Objects.requireNonNull(getTopic(key), "the topic doesn't exist: " + key.toString() + " Connection status: " + isConnected() + " Available topics: " + String.join(", ", topics.keySet()));
    }
}
