/*
 * CachedPlayer for a UUID that carries no data: it belongs to no groups and is always valid. Its
 * load, unload and publish steps complete at once without doing any work. It serializes to an
 * empty JSON object and ignores territory updates.
 */
package me.selsarel.landsdiscordbot.players.placeholder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.service.menu.Territory;
import me.selsarel.landsdiscordbot.core.region.group.GroupTrust;
import me.selsarel.landsdiscordbot.server.ServerInfo;

import org.jetbrains.annotations.NotNull;

public class PlaceholderPlayer extends CachedPlayer {

    public PlaceholderPlayer(@NotNull UUID uuid) {
        // The server is always ServerInfo.local(); callers cannot give another one.
        super(uuid, ServerInfo.local());
    }

    @Override
    protected Collection<? extends GroupTrust> getGroupHolders() {
        // Returns an immutable empty list, so no group holders can be added through it.
        return List.of();
    }


    @Override
    public boolean isValid() {
        return true;
    }


    @Override
    public @NotNull CompletableFuture<Void> load() {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public @NotNull CompletableFuture<Void> unload() {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public @NotNull CompletableFuture<Void> publishAsync() {
        // Bound to the local server only, so there is nothing to share with other servers.
        return CompletableFuture.completedFuture(null);
    }




    @Override
    public @NotNull JsonObject toJsonObject() {
        return new JsonObject();
    }

    @Override
    public void setTerritory(@NotNull Territory roleHolder) {
        // nothing to do here
    }


    @Override
    public @NotNull JsonElement toJson() {
        // Same empty object as toJsonObject, returned as a general JSON element.
        return toJsonObject();
    }


}
