/*
 * Stores a territory's members as a map from UUID to Role2, where an OWNER entry marks the owner,
 * and tracks whether that state needs saving. setName, setPublic, trustPlayer and untrustPlayer
 * call cancel, which here only sets dirty. isDone reports dirty, and markSaved clears it and
 * records the time that setFlags compares. Permission checks look up the player's role, which
 * defaults to VISITOR, and can message the player. parseMembers and toJson convert the map to and
 * from "uuid:roleId" strings.
 */
package me.selsarel.landsdiscordbot.region;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.region.group.TrustGroup;
import me.selsarel.landsdiscordbot.core.service.async.AsyncTask;
import me.selsarel.landsdiscordbot.core.service.error.TaskException;
import me.selsarel.landsdiscordbot.core.service.menu.Role2;
import me.selsarel.landsdiscordbot.core.service.menu.Territory;
import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;
import me.selsarel.landsdiscordbot.setting.ManagementSetting;
import me.selsarel.landsdiscordbot.setting.RoleSetting;
import me.selsarel.landsdiscordbot.util.DatabaseUtils;
import me.selsarel.landsdiscordbot.util.TextUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Region2 implements Territory, AsyncTask {
    /**
     * The map given to the protected constructor is stored as is, not copied, so its caller shares
     * it.
     */
    protected final Map<UUID, Role2> roles;
    protected boolean dirty = false;
    /**
     * Milliseconds of the last markSaved call, or 0 if it was never called; getTimeoutMillis
     * returns it.
     */
    private long lastSaved = 0L;
    @Nullable
    private String name;
    protected boolean allowRegionMembers;

    /**
     * Only a TrustGroup may use this constructor. The name is stored without colorizing, and roles
     * starts empty.
     */
    public Region2(@Nullable String name) {
        if (!(this instanceof TrustGroup)) {
            throw new IllegalStateException("Only for group");
        }

        this.name = name;
        roles = new HashMap<>();
    }

    public Region2(UUID owner, boolean allowRegionMembers) {
        this(owner, new HashMap<>(), allowRegionMembers, null);

        this.allowRegionMembers = allowRegionMembers;
        roles.put(owner, Role2.OWNER);
    }

    /**
     * The owner is added only when trusted is empty and ownerUID is non-null. A non-empty map is
     * kept as given, even if it has no OWNER, in which case getOwnerId returns SERVER_UUID.
     */
    protected Region2(@Nullable UUID ownerUID, @NotNull Map<UUID, Role2> trusted, boolean allowRegionMembers, @Nullable String name) {
        this.roles = trusted;
        this.name = name == null ? null : CorePlugin.getInstance().getVersionAdapter().colorize(name);

        if (trusted.isEmpty() && ownerUID != null) {
            roles.put(ownerUID, Role2.OWNER);
        }

        this.allowRegionMembers = allowRegionMembers;
    }

    public Region2(Map<UUID, Role2> trusted, boolean allowRegionMembers) {
        this(null, trusted, allowRegionMembers, null);
    }

    @Override
    @Nullable
    public String getTag() {
        return ChatColor.stripColor(name);
    }

    @Nullable
    public final String getSafeName() {
        String name = getTag();
        return name == null ? null : TextUtil.translateColors(name);
    }

    @Override
    @NotNull
    public String getName() {
        // With no explicit name, falls back to getPrefix, the owner's cached player name.
        return this.name == null ? getPrefix() : this.name;
    }

    @Override
    public void setName(@Nullable String n) throws IllegalArgumentException {
        if (n == null) {
            this.name = null;
        } else {
            if (!TextUtil.checkName(n, true, true, DatabaseUtils.maxStringLength, DatabaseUtils.maxStringLength).getValue()) {
                throw new IllegalArgumentException("Name is too long. Max. length: " + DatabaseUtils.maxStringLength);
            }

            this.name = CorePlugin.getInstance().getVersionAdapter().colorize(n);
            CachedPlayer playerData = CorePlugin.getInstance().getPlayerCacheManager().findPlayerData(getOwnerId());

            if (playerData != null) {
                playerData.setTerritory(this);
            }
        }

        cancel();
    }

    @Override
    public boolean isPublic() {
        return allowRegionMembers;
    }

    @Override
    public void setPublic(boolean allowRegionMembers) {
        // Marks dirty only when the value actually changes.
        if (this.allowRegionMembers != allowRegionMembers) {
            this.allowRegionMembers = allowRegionMembers;
            cancel();
        }
    }

    @Nullable
    public abstract BlockPositionImpl getWorldRegion();

    @Override
    public long getTimeoutMillis() {
        return this.lastSaved;
    }

    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    public int setFlags(AsyncTask saveable) {
        return Long.compare(getTimeoutMillis(), saveable.getTimeoutMillis());
    }

    @Override
    public void cancel() {
        this.dirty = true;
    }

    @Override
    public boolean isDone() {
        return this.dirty;
    }

    @Override
    public void markSaved() {
        this.lastSaved = System.currentTimeMillis();
        this.dirty = false;
    }

    @NotNull
    public static UUID findOwner(Map<UUID, Role2> map) {
        for (Map.Entry<UUID, Role2> entry : map.entrySet()) {
            if (entry.getValue() == Role2.OWNER) {
                return entry.getKey();
            }
        }

        return PlayerCacheManager.SERVER_UUID;
    }

    @NotNull
    public static Map<UUID, Role2> parseMembers(JsonArray trusted) {
        Map<UUID, Role2> map = new HashMap<>();

        if (trusted != null) {
            for (JsonElement jsonElement : trusted) {
                String[] data = jsonElement.getAsString().split(":");
                UUID uuid = UUID.fromString(data[0]);
                Role2 role;

                try {
                    role = Role2.fromId(Integer.parseInt(data[1]));
                } catch (NumberFormatException e) { // Fall back to the role name format
                    try {
                        role = Role2.valueOf(TextUtil.toUpper(data[1]));
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                        continue;
                    }
                }

                map.put(uuid, role);
            }
        }

        return map;
    }

    public boolean hasRoleSetting(UUID uuid, RoleSetting roleSetting) {
        return getRole(uuid).containsRoleSetting(roleSetting);
    }

    public boolean checkRoleSetting(Player player, RoleSetting roleSetting, boolean sendMessage) {
        if (!getRole(player.getUniqueId()).hasRolePermission(player, roleSetting)) {
            if (sendMessage) {
                CachedPlayer playerData = CorePlugin.getInstance().getPlayerCacheManager().getPlayerDataOf(player);
                // {player} is filled with the owner's name from getPrefix, not with the checked
                // player's name.
                playerData.sendMessage(roleSetting.getMessage(), new String[]{"{player}", "{bypass}", "{flag}"}, new String[]{getPrefix(), roleSetting.getBypass(), roleSetting.toString()}, true);
            }

            return false;
        }

        return true;
    }

    public boolean canEdit(Player editor, Role2 edit) {
        return canEditAs(editor, getRole(editor.getUniqueId()), edit);
    }

    public boolean canEditAs(Player editor, Role2 editorRole, Role2 edit) {
        // The editor needs a strictly higher priority; equal priorities fail. Failing that, the
        // "<permPrefix>.admin.priority" permission allows editing any role except OWNER.
        return editorRole.getPriority() > edit.getPriority() || (editor.hasPermission(CorePlugin.getInstance().getPermPrefix() + ".admin.priority") && edit != Role2.OWNER);
    }

    public boolean hasManagementSetting(UUID uuid, ManagementSetting managementSetting) {
        return getRole(uuid).containsManagementSetting(managementSetting);
    }

    public boolean checkManagementSetting(Player player, ManagementSetting managementSetting, boolean sendMessage) {
        if (!getRole(player.getUniqueId()).hasManagementPermission(player, managementSetting)) {
            if (sendMessage) {
                CorePlugin.getInstance().getPlayerCacheManager().getPlayerDataOf(player).translate(managementSetting.getMessage(), new String[]{"{player}", "{bypass}", "{flag}"}, new String[]{getPrefix(), managementSetting.getBypass(), managementSetting.toString()});
            }

            return false;
        }

        return true;
    }

    @Override
    @NotNull
    public UUID getOwnerId() {
        for (Map.Entry<UUID, Role2> entry : roles.entrySet()) {
            if (entry.getValue() == Role2.OWNER) {
                return entry.getKey();
            }
        }

        return PlayerCacheManager.SERVER_UUID;
    }

    @Override
    public void setOwnerId(UUID uid) {
        // Removes the current owner's key, or SERVER_UUID if there is no owner, so the old owner
        // drops out of the map entirely. The new owner's previous role is replaced with OWNER.
        try {
            roles.remove(getOwnerId());
        } catch (IllegalArgumentException ignored) {
        }

        roles.put(uid, Role2.OWNER);
    }

    @Override
    @NotNull
    public String getPrefix() {
        return CorePlugin.getInstance().getPlayerDataCache().getName(getOwnerId());
    }

    @Override
    @NotNull
    public Role2 getRole(@NotNull UUID uid) {
        // Any UUID not in the map counts as VISITOR.
        return roles.getOrDefault(uid, Role2.VISITOR);
    }

    @Override
    @NotNull
    public Collection<UUID> getMemberIds() {
        // Returns the map's key view, so it reflects later changes to roles.
        return this.roles.keySet();
    }

    public boolean isOwner(@NotNull UUID uid) {
        return getRole(uid) == Role2.OWNER;
    }

    @Override
    public boolean isMember(@NotNull UUID uid) {
        return roles.containsKey(uid);
    }

    @Override
    public void setRole(@NotNull UUID uid, @NotNull Role2 role) throws IllegalArgumentException {
        // Rejects OWNER and non-members. Unlike trustPlayer, it does not mark the region dirty.
        if (role == Role2.OWNER) {
            throw new IllegalArgumentException("Can't set owner role for a member.");
        }

        if (!isMember(uid)) {
            throw new IllegalArgumentException("Can't set role for untrusted player.");
        }

        roles.put(uid, role);
    }

    @Override
    public boolean trustPlayer(@NotNull UUID uid) {
        // put returns the previous role. A non-member, or a member holding any other role, even
        // OWNER, becomes MEMBER and the region is marked dirty.
        if (roles.put(uid, Role2.MEMBER) != Role2.MEMBER) { // True if the player did not have the member role before
            cancel();
            return true;
        }

        return false;
    }

    public int getTrustedCount() {
        // The count includes the owner's entry.
        return roles.size();
    }

    @NotNull
    public JsonArray toJson() {
        JsonArray jsonArray = new JsonArray();

        for (Map.Entry<UUID, Role2> entry : roles.entrySet()) {
            jsonArray.add(entry.getKey().toString() + ":" + entry.getValue().getId());
        }

        return jsonArray;
    }

    @Override
    public boolean untrustPlayer(@NotNull UUID uid) {
        if (getRole(uid) == Role2.OWNER) {
            throw new TaskException("Can't untrust the owner: " + toString());
        } else {
            if (roles.remove(uid) != null) {
                cancel();
                return true;
            }

            return false;
        }
    }
}
