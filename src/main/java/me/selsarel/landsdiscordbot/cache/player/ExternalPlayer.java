package me.selsarel.landsdiscordbot.cache.player;

import java.util.UUID;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.network.packet.MessageType;
import me.selsarel.landsdiscordbot.network.packet.data.PlayerMessagePacket;
import me.selsarel.landsdiscordbot.server.ServerInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A player on another server of the network, known from that server's reports. Messages to it go
 * over the network to the server it is on.
 */
public abstract class ExternalPlayer extends AbstractSender {

    public ExternalPlayer(@NotNull UUID uuid, @NotNull ServerInfo serverData) {
        super(uuid, serverData);
    }

    /**
     * Returns the same UUID as getUniqueId2.
     */
    @NotNull
    public UUID getUniqueId() {
        return uuid;
    }

    /**
     * The name the player's server reported.
     */
    @NotNull
    public abstract String getReportedName();

    /**
     * Called once the record has been stored in the player cache.
     */
    public abstract void onMessageSent();

    /**
     * The name comes from the remote server's report, not from this server.
     */
    @Override
    @NotNull
    public String getName() {
        return getReportedName();
    }

    /**
     * A player on another server is never the console.
     */
    @Override
    public final boolean isConsole() {
        return false;
    }

    /**
     * Publishes the message to the network, where the server holding the player shows it; fade
     * times and the repeat check stay with that server. Without allowRedis nothing is sent.
     */
    @Override
    public Object sendMessage(String message, @Nullable String[] p, @Nullable String[] v, int in, int stay, int out, boolean checkLastMsg, boolean allowRedis) {
        // The four-argument sendMessage and translate both pass false here. Through them nothing
        // reaches an external player and null is returned.
        if (!allowRedis) {
            return null;
        }

        // The result is whatever publish returns; p and v are sent as given.
        return CorePlugin.getInstance().getRedisSettingsFactory().publish(MessageType.PLAYER_SEND_MESSAGE, new PlayerMessagePacket(uuid, message, p, v));
    }
}
