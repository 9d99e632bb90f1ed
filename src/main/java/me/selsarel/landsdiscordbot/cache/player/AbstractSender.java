package me.selsarel.landsdiscordbot.cache.player;

import com.google.gson.JsonElement;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.language.BaseCommand;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.server.ServerInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Someone messages can be sent to: a player on this server or on another server of the network.
 * Identified by UUID and bound to the server it was last seen on.
 */
public abstract class AbstractSender {
    /**
     * With checkLastMsg, the same text is not sent again within this time.
     */
    private static final long REPEAT_MILLIS = 3000L;

    @NotNull
    protected final UUID uuid;
    /**
     * Unlike uuid, this can be replaced through setServerData.
     */
    @NotNull
    protected ServerInfo serverData;

    /**
     * Set only when a send uses checkLastMsg, so sends without the check neither start nor reset
     * the repeat window.
     */
    @Nullable
    private String lastMessage;
    private long lastMessageMillis;

    public AbstractSender(@NotNull UUID uuid, @NotNull ServerInfo serverData) {
        this.uuid = uuid;
        this.serverData = serverData;
    }

    @NotNull
    public abstract String getName();

    @NotNull
    public abstract String getServerName();

    public abstract boolean isConsole();

    @NotNull
    public abstract Language getMessageManager();

    public abstract boolean isOnline();

    public abstract boolean isValid();

    @NotNull
    public abstract JsonElement toJson();

    /**
     * Shares this sender with the other servers of the network.
     */
    @NotNull
    public abstract CompletableFuture<Void> publishAsync();

    /**
     * Sends the message of the given key; in, stay and out are the fade times for titles.
     * allowRedis lets the message travel to the server the player is on.
     */
    public abstract Object sendMessage(String message, @Nullable String[] p, @Nullable String[] v, int in, int stay, int out, boolean checkLastMsg, boolean allowRedis);

    /**
     * Uses fade times 5, 40 and 2 and always passes allowRedis as false. For an ExternalPlayer
     * this overload therefore sends nothing and returns null.
     */
    public final Object sendMessage(String message, @Nullable String[] p, @Nullable String[] v, boolean checkLastMsg) {
        return sendMessage(message, p, v, 5, 40, 2, checkLastMsg, false);
    }

    /**
     * Sends the message of the given key with its placeholders replaced.
     */
    public Object translate(String path, String[] placeholders, String[] values) {
        // Same defaults as the four-argument sendMessage, with the repeat check always off.
        return sendMessage(path, placeholders, values, 5, 40, 2, false, false);
    }

    /**
     * Looks up the message in this sender's language. Returns null when the key is unknown, or
     * with checkLastMsg when the same text went out less than REPEAT_MILLIS ago.
     */
    @Nullable
    protected BaseCommand prepareMessage(@NotNull String key, boolean checkLastMsg, @Nullable String[] p, @Nullable String[] v) {
        BaseCommand message = getMessageManager().getMessage(key);
        if (message == null) {
            CorePlugin.logWarning("Message not found: " + key);
            return null;
        }

        if (checkLastMsg) {
            // The text is compared after placeholders are filled in, so one key with different
            // values is not a repeat.
            String text = message.formatMessage(p, v);
            long now = System.currentTimeMillis();

            // Example: the same text at 1000 ms and again at 3500 ms is dropped, since 2500 <
            // 3000. At 4000 ms it goes out, because exactly 3000 is not below the limit. A dropped
            // message leaves the timestamp unchanged.
            if (text.equals(lastMessage) && now - lastMessageMillis < REPEAT_MILLIS) {
                return null;
            }

            // Only the last text is kept, so A, B, A within three seconds sends all three.
            lastMessage = text;
            lastMessageMillis = now;
        }

        return message;
    }

    /**
     * The key of this sender in shared caches.
     */
    @NotNull
    public String getId() {
        return uuid.toString();
    }

    /**
     * Stores this sender; nothing is stored unless a subclass keeps persistent data.
     */
    @NotNull
    public CompletableFuture<Void> saveAsync() {
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Loads the data kept for this sender; there is none unless a subclass keeps persistent data.
     */
    @NotNull
    public CompletableFuture<Void> load() {
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Releases the data kept for this sender; there is none unless a subclass keeps persistent
     * data.
     */
    @NotNull
    public CompletableFuture<Void> unload() {
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Final, so it always returns the uuid given to the constructor.
     */
    @NotNull
    public final UUID getUniqueId2() {
        return uuid;
    }

    @NotNull
    public ServerInfo getServerData() {
        return serverData;
    }

    public void setServerData(@NotNull ServerInfo serverData) {
        this.serverData = serverData;
    }
}
