// Stand-in for DiscordSRV's API (github.scarsz.discordsrv.api.events.AccountLinkedEvent): a Minecraft account was linked to a Discord account.
package github.scarsz.discordsrv.api.events;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class AccountLinkedEvent extends Event {
    private final UUID playerUuid;

    public AccountLinkedEvent(UUID playerUuid) {
        this.playerUuid = playerUuid;
    }

    public OfflinePlayer getPlayer() {
        return Bukkit.getOfflinePlayer(playerUuid);
    }
}
