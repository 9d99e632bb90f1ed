// Stand-in for DiscordSRV (github.scarsz.discordsrv.objects.managers.AccountLinkManager): Discord id <-> Minecraft uuid links, in memory.
package github.scarsz.discordsrv.objects.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import github.scarsz.discordsrv.DiscordSRV;
import github.scarsz.discordsrv.api.events.AccountLinkedEvent;
import org.jetbrains.annotations.Nullable;

public class AccountLinkManager {
    private final Map<String, UUID> linkedAccounts = new ConcurrentHashMap<>();

    @Nullable
    public String getDiscordId(UUID uuid) {
        for (Map.Entry<String, UUID> entry : linkedAccounts.entrySet()) {
            if (entry.getValue().equals(uuid)) return entry.getKey();
        }
        return null;
    }

    @Nullable
    public UUID getUuid(String discordId) {
        return linkedAccounts.get(discordId);
    }

    /** Links the accounts (replacing earlier links of either) and fires AccountLinkedEvent. */
    public void link(String discordId, UUID uuid) {
        linkedAccounts.values().remove(uuid);
        linkedAccounts.put(discordId, uuid);
        DiscordSRV.api.callEvent(new AccountLinkedEvent(uuid));
    }
}
