// Stand-in for the chest protection plug-in's API (me.selsarel.chestprotect.api.protection.Protection): only what the plug-in calls.
package me.selsarel.chestprotect.api.protection;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.selsarel.chestprotect.api.framework.trusted.SimpleRole;
import me.selsarel.chestprotect.api.player.ProtectPlayer;
import me.selsarel.chestprotect.api.protection.hook.ProtectionHook;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A protection with an owner, an optional name and trusted players with roles.
 */
public abstract class Protection {
    private UUID owner;
    @Nullable
    private String name;
    private boolean allowRegionMembers;
    private final Map<UUID, SimpleRole> trusted = new ConcurrentHashMap<>();
    @Nullable
    private ProtectionHook protectionHook;

    protected Protection(@NotNull UUID owner) {
        this.owner = owner;
    }

    /**
     * Shown when the protection has no name of its own.
     */
    @NotNull
    protected abstract String getDefaultName();

    @NotNull
    public UUID getOwner() {
        return owner;
    }

    public void setOwner(@NotNull UUID owner) {
        trusted.remove(owner);
        this.owner = owner;
    }

    /**
     * The owner's last known name, or the UUID when the server never saw the player.
     */
    @NotNull
    public String getOwnerName() {
        String ownerName = Bukkit.getOfflinePlayer(owner).getName();
        return ownerName != null ? ownerName : owner.toString();
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @NotNull
    public String getDisplayName() {
        return name != null ? name : getDefaultName();
    }

    public boolean isAllowRegionMembers() {
        return allowRegionMembers;
    }

    public void setAllowRegionMembers(boolean allowRegionMembers) {
        this.allowRegionMembers = allowRegionMembers;
    }

    public void setProtectionHook(@Nullable ProtectionHook protectionHook) {
        this.protectionHook = protectionHook;
    }

    @NotNull
    public SimpleRole getRole(@NotNull UUID uuid) {
        if (owner.equals(uuid)) {
            return SimpleRole.OWNER;
        }
        return trusted.getOrDefault(uuid, SimpleRole.VISITOR);
    }

    /**
     * Gives the player a role; the owner's role and the OWNER role are changed through setOwner only.
     */
    public void setRole(@NotNull UUID uuid, @NotNull SimpleRole role) {
        if (role == SimpleRole.OWNER || owner.equals(uuid)) {
            throw new IllegalArgumentException("The owner is changed with setOwner");
        }
        if (role == SimpleRole.VISITOR) {
            trusted.remove(uuid);
        } else {
            trusted.put(uuid, role);
        }
    }

    /**
     * The players trusted on this protection, without the owner.
     */
    @NotNull
    public Collection<UUID> getTrusted() {
        return Collections.unmodifiableSet(new HashSet<>(trusted.keySet()));
    }

    public boolean isTrusted(@NotNull UUID uuid) {
        return owner.equals(uuid) || trusted.containsKey(uuid);
    }

    /**
     * Trusts the player as member; false when the player is the owner or already trusted.
     */
    public boolean trustPlayer(@NotNull UUID uuid) {
        if (owner.equals(uuid)) {
            return false;
        }
        return trusted.putIfAbsent(uuid, SimpleRole.MEMBER) == null;
    }

    /**
     * False when the player was not trusted.
     */
    public boolean untrustPlayer(@NotNull UUID uuid) {
        return trusted.remove(uuid) != null;
    }

    /**
     * Opens the protection's menu, titled with its display name, for the player.
     */
    public void openMenu(@NotNull ProtectPlayer player) {
        Inventory inventory = Bukkit.createInventory(null, 27, getDisplayName());
        player.getPlayer().openInventory(inventory);
    }
}
