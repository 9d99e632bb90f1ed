/*
 * Represents a named trust group held by one owner. The group is itself a region with its own
 * roles, claims menu item actions for its owner through GroupRegistry, and is persisted through
 * the player cache storage. addProtectable and removeProtectable update the action list and the
 * registry together. enableAsync stores the group and then marks it saved, and disableAsync
 * deletes it and then unregisters it. isDone reports the changed flag, which cancel sets and
 * markSaved clears, and setFlags orders groups by their last save time.
 */
package me.selsarel.landsdiscordbot.core.region.group;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.actor.PlayerActor;
import me.selsarel.landsdiscordbot.core.service.menu.Role2;
import me.selsarel.landsdiscordbot.core.service.menu.item.MenuItemAction;
import me.selsarel.landsdiscordbot.core.service.menu.item.MenuItemHandler;
import me.selsarel.landsdiscordbot.setting.ManagementSetting;
import me.selsarel.landsdiscordbot.setting.RoleSetting;
import me.selsarel.landsdiscordbot.core.service.async.AsyncTask;
import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;
import me.selsarel.landsdiscordbot.item.ui.command.types.GroupMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.region.Region2;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrustGroup extends Region2 implements MenuItemHandler {
    /**
     * Shared by all groups. Each newly created group takes the next value, starting at 1, while
     * groups built with an explicit id leave the counter untouched.
     */
    public static final AtomicLong idCounter = new AtomicLong(1);
    public final long id;
    public final List<MenuItemAction> protectables;
    private final UUID owner;
    private final boolean defaultGroup;

    protected boolean changed;
    protected long savedAt;

    public TrustGroup(String name, UUID owner, boolean defaultGroup) {
        super(name);
        this.id = idCounter.getAndIncrement();
        this.defaultGroup = defaultGroup;
        this.protectables = new ArrayList<>();
        this.owner = owner;

        // A new group starts flagged as changed, so isDone reports true until its first save. The
        // loading constructor skips this and starts unchanged, with savedAt at 0.
        cancel();
    }

    @Override
    public boolean isDefault() {
        return defaultGroup;
    }

    @Override
    @NotNull
    public UUID getOwnerId() {
        return owner;
    }

    @Override
    public void openMenu(@NotNull PlayerActor player) {
        CachedPlayer pd = (CachedPlayer) player;
        new GroupMenu(pd, pd, this).reopen();
    }

    public TrustGroup(long id, UUID owner, Map<UUID, Role2> trusted, String name, List<MenuItemAction> protectables, boolean defaultGroup) {
        super(null, trusted, false, name);
        this.owner = owner;
        this.id = id;
        this.defaultGroup = defaultGroup;
        this.protectables = protectables;
    }

    public TrustGroup addProtectable(MenuItemAction protectable) throws IllegalStateException {
        // Returns this when the action is already held, the claiming group when another group of
        // the same owner holds it, and null when the action was newly claimed.
        if (this.protectables.contains(protectable)) {
            return this;
        }

        TrustGroup alr = GroupRegistry.getGroupByEntry(getOwnerId(), protectable);
        if (alr != null) {
            return alr;
        }

        GroupRegistry.putEntry(getOwnerId(), this, protectable);
        this.protectables.add(protectable);
        return null;
    }

    @Override
    public boolean checkRoleSetting(Player player, RoleSetting roleSetting, boolean sendMessage) {
        // Every role and management setting check on a group passes, and a group has no world
        // position.
        return true;
    }

    @Override
    public BlockPositionImpl getWorldRegion() {
        return null;
    }

    @Override
    public boolean hasRoleSetting(UUID uuid, RoleSetting roleSetting) {
        return true;
    }

    @Override
    public boolean checkManagementSetting(Player player, ManagementSetting managementSetting, boolean sendMessage) {
        return true;
    }

    @Override
    public boolean hasManagementSetting(UUID uuid, ManagementSetting managementSetting) {
        return true;
    }

    @Override
    @NotNull
    public CompletableFuture<Void> disableAsync() {
        // If the delete fails, thenRun is skipped and the group stays registered. The failure is
        // logged and the returned future still completes normally with null.
        return CorePlugin.getInstance().getPlayerCacheManager().getStorage().deleteAsync(this.id).thenRun(() -> GroupRegistry.unregister(this)).exceptionally(ex -> {
            CorePlugin.logError("Failed to delete group", ex);
            return null;
        });
    }

    @Override
    public void markSaved() {
        savedAt = System.currentTimeMillis();
        changed = false;
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return getName();
    }

    public boolean containsProtectable(MenuItemAction protectable) {
        return protectables.contains(protectable);
    }
    
    public JsonArray protectablesToJson(){
        JsonArray jsonArray = new JsonArray();
        protectables.forEach(o -> jsonArray.add(o.getType().toString()));
        return jsonArray;
    }

    public boolean removeProtectable(MenuItemAction protectable) {
        if (this.protectables.remove(protectable)) {
            // The registry entry is cleared only when the list held the action, so a claim
            // belonging to another group is left alone.
            GroupRegistry.removeEntry(getOwnerId(), protectable);
            return true;
        }
        return false;
    }

    @Override
    public long getTimeoutMillis() {
        // The last save time is used as the timeout, so setFlags orders groups by least recently
        // saved first; an unsaved group reports 0.
        return savedAt;
    }

    @Override
    @NotNull
    public final CompletableFuture<Void> enableAsync() {
        // markSaved runs only after a successful save, recording the time and clearing changed.
        // runAsync goes through this same path.
        return CorePlugin.getInstance().getPlayerCacheManager().getStorage().saveAsync(this).thenRun(this::markSaved);
    }

    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    @NotNull
    public CompletableFuture<Void> runAsync() {
        return enableAsync();
    }

    @Override
    public int setFlags(AsyncTask changeSaveable) {
        // Negative when this group was saved earlier than the other task; for example, savedAt
        // 1000 against 2000 gives -1.
        return Long.compare(this.getTimeoutMillis(), changeSaveable.getTimeoutMillis());
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public void cancel() {
        this.changed = true;
    }

    @Override
    public boolean isDone() {
        return this.changed;
    }

    @Nullable
    public JsonObject toGroupJson() {
        // A group with no roles and no claimed actions produces null instead of an empty object.
        if (this.roles.isEmpty() && this.protectables.isEmpty()) {
            return null;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", getSafeName());
        jsonObject.add("trusted", toJson());

        JsonArray objects = new JsonArray();
        // Each action is written with its own toString here, while protectablesToJson writes the
        // action's type instead.
        this.protectables.forEach(e -> objects.add(e.toString()));
        jsonObject.add("objects", objects);
        return jsonObject;
    }
}
