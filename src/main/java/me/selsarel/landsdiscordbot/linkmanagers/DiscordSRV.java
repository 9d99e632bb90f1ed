/*
 * Linkmanager backed by the DiscordSRV plugin: it reads DiscordSRV's account link manager to map
 * Minecraft UUIDs to Discord IDs and back, and it listens for newly linked accounts. The
 * constructor registers the object with the DiscordSRV API, so creating an instance is enough to
 * start receiving link events. Both lookups return null while DiscordSRV is not ready.
 */
package me.selsarel.landsdiscordbot.linkmanagers;

import github.scarsz.discordsrv.api.Subscribe;
import github.scarsz.discordsrv.api.events.AccountLinkedEvent;

import java.util.UUID;

import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.api.manager.Linkmanager;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiscordSRV implements Linkmanager {

    public DiscordSRV() {
        github.scarsz.discordsrv.DiscordSRV.api.subscribe(this);
    }

    @Subscribe
    public void accountsLinked(AccountLinkedEvent e) {
        // The Lands lookup completes asynchronously; players without Lands data are skipped, and
        // the rest are granted land access.
        LandsDiscordBot.getPlugin().getLands().getOfflineLandPlayer(e.getPlayer().getUniqueId()).thenAccept(offlinePlayer -> {
            if(offlinePlayer == null) {
                return;
            }

            LandsDiscordBot.getPlugin().getChannelsManager().grantLandAccess(offlinePlayer);
        });
    }

    @Override
    public @Nullable String getDiscordId(@NotNull UUID uuid) {
        if (!isReady()) {
            return null;
        } else {
            return github.scarsz.discordsrv.DiscordSRV.getPlugin().getAccountLinkManager().getDiscordId(uuid);
        }
    }

    @Override
    public @NotNull Plugin getPlugin() {
        return github.scarsz.discordsrv.DiscordSRV.getPlugin();
    }

    @Override
    public @Nullable UUID getUID(long discordId) {
        if (!isReady()) {
            return null;
        } else {
            // The link manager looks links up by a String ID, so the long is converted first.
            return github.scarsz.discordsrv.DiscordSRV.getPlugin().getAccountLinkManager().getUuid(String.valueOf(discordId));
        }
    }

    @Override
    public @NotNull String getUsage() {
        return "/Discord link";
    }

    @Override
    public boolean isReady() {
        // Any Throwable while reading the flag is treated as not ready rather than propagated.
        try {
            return github.scarsz.discordsrv.DiscordSRV.isReady;
        } catch (Throwable e) {
            return false;
        }
    }
}
