// Stand-in for DiscordSRV's API (github.scarsz.discordsrv.api.events.AccountLinkedEvent): a Minecraft account was linked to a Discord account.
package github.scarsz.discordsrv.api.events;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class AccountLinkedEvent extends Event {
    private final String discordId;
    private final UUID playerUuid;

    public AccountLinkedEvent(String discordId, UUID playerUuid) {
        this.discordId = discordId;
        this.playerUuid = playerUuid;
    }

    public String getDiscordId() {
        return discordId;
    }

    public OfflinePlayer getPlayer() {
        return Bukkit.getOfflinePlayer(playerUuid);
    }
}
