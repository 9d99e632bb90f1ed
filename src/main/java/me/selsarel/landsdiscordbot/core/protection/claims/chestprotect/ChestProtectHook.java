/*
 * Bridges chest protections to the claim system: protections whose block lies where getHolderAt
 * finds a RegionTrust get this hook attached, and protected blocks are exposed as Territory
 * objects. At construction it walks the loaded chunks of every protection world to attach the hook
 * to existing protections; afterwards onProtectionCreated attaches it to new ones and
 * onProtectionDeleted evicts them from the cache. Block lookups check an ExpiringCache before
 * asking the API, and wrapProtection both builds the Territory adapter and stores the result.
 * registerHook is separate from construction.
 */
package me.selsarel.landsdiscordbot.core.protection.claims.chestprotect;

import java.util.Collection;
import java.util.Objects;
import java.util.UUID;

import me.selsarel.chestprotect.api.ChestProtectAPI;
import me.selsarel.chestprotect.api.events.protection.ProtectionCreatedEvent;
import me.selsarel.chestprotect.api.events.protection.ProtectionDeletedEvent;
import me.selsarel.chestprotect.api.framework.blockutil.BlockPosition;
import me.selsarel.chestprotect.api.framework.trusted.SimpleRole;
import me.selsarel.chestprotect.api.player.ProtectPlayer;
import me.selsarel.chestprotect.api.protection.Protection;
import me.selsarel.chestprotect.api.protection.block.BlockProtection;
import me.selsarel.chestprotect.api.protection.hook.ProtectionHook;
import me.selsarel.chestprotect.api.protection.world.ProtectionChunk;
import me.selsarel.chestprotect.api.protection.world.ProtectionWorld;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.region.RegionTrust;
import me.selsarel.landsdiscordbot.core.service.menu.Territory;
import me.selsarel.landsdiscordbot.actor.PlayerActor;
import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;
import me.selsarel.landsdiscordbot.cache.ExpiringCache;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ChestProtectHook implements ChestProtectService, Listener {
    /**
     * Maps block positions to their Territory wrappers, or to null when no protection was found;
     * only wrapProtection fills it and deletion clears single positions.
     */
    private final ExpiringCache<BlockPosition, Territory> cache = new ExpiringCache<>(120);
    private final ProtectionHook hook;

    protected ChestProtectHook(ProtectionHook hook) {
        this.hook = hook;
        // The constructor calls the abstract getHolderAt through loadExistingProtections, so a
        // subclass implementation runs before that subclass's own fields are initialized and must
        // not depend on them.
        this.loadExistingProtections();
    }

    public final void registerHook() {
        // The constructor does not register the hook; callers invoke this once the instance
        // exists.
        hook.register();
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onProtectionDeleted(ProtectionDeletedEvent e) {
        Protection p = e.getProtection();

        if (p instanceof BlockProtection protection) {
            // Evicting the entry stops getRoleHolder from returning a cached Territory for a
            // protection that no longer exists.
            cache.remove(BlockPosition.of(protection.getLocation()));
        }
    }

    private void loadExistingProtections() {
        for (ProtectionWorld protectionWorld : ChestProtectAPI.getInstance().getProtectionWorlds()) {
            // Only chunks loaded at construction are scanned; protections elsewhere are not
            // touched here.
            for (ProtectionChunk loadedChunk : protectionWorld.getLoadedChunks()) {
                for (BlockProtection blockProtection : loadedChunk.getBlockProtections()) {
                    var roleHolder = getHolderAt(blockProtection.getLocation());
                    if (roleHolder != null) {
                        blockProtection.setProtectionHook(hook);
                    }
                }
            }
        }
    }

    @Override
    public final void createProtection(RegionTrust holder, CachedPlayer player) {
        BlockPositionImpl blockPosition = holder.getWorldRegion();
        ChestProtectAPI api = ChestProtectAPI.getInstance();

        // Worlds without a protection world are skipped, so nothing is created there.
        if (api.getProtectionWorld(blockPosition.getWorld()) == null) {
            return;
        }

        BlockProtection blockProtection = api.getBlockProtectionByPos(BlockPosition.of(blockPosition.getWorld(), blockPosition.getX(), blockPosition.getY(), blockPosition.getZ()));

        // An existing protection at the position is left as is; a new one is created only when
        // none exists and the player resolves to a ProtectPlayer, otherwise the call does nothing.
        if (blockProtection == null) {
            ProtectPlayer pp = api.getProtectPlayer(player.getPlayer());

            if (pp != null) {
                api.getProtectionManager().createBlockProtection(hook, holder.getWorldRegion().getBlock(), pp);
            }
        }
    }

    @Override
    public final void deleteProtection(BlockPositionImpl blockPosition, @Nullable CachedPlayer player) {
        BlockProtection blockProtection = ChestProtectAPI.getInstance().getBlockProtectionByPos(BlockPosition.of(blockPosition.getWorld(), blockPosition.getX(), blockPosition.getY(), blockPosition.getZ()));

        if (blockProtection != null) {
            // Without a player, null is passed as the deleting actor.
            blockProtection.delete(player == null ? null : ChestProtectAPI.getInstance().getProtectPlayer(player.getPlayer()), false);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onProtectionCreated(ProtectionCreatedEvent e) {
        Protection p = e.getProtection();

        if (p instanceof BlockProtection protection) {
            // Only protections where getHolderAt finds a RegionTrust get this hook; the rest are
            // left untouched.
            RegionTrust self = getHolderAt(protection.getLocation());
            if (self != null) {
                protection.setProtectionHook(this.hook);
            }
        }
    }

    /**
     * Returns the RegionTrust covering a location or null outside any region; that null test
     * decides which protections receive the hook.
     */
    protected abstract RegionTrust getHolderAt(@NotNull Location location);

    @Override
    public boolean hasProtection(@NotNull Block block) {
        return ChestProtectAPI.getInstance().getBlockProtectionByBlock(block) != null;
    }

    @Override
    public Territory getRoleHolder(@NotNull Block block) {
        BlockPosition blockPosition = BlockPosition.of(block.getLocation());
        var obj = cache.getEntry(blockPosition);

        // A cached entry is returned even when its value is null, so an unprotected block is not
        // looked up again until its entry expires or is removed.
        if (obj != null) {
            return obj.getValue();
        } else {
            return wrapProtection(blockPosition, ChestProtectAPI.getInstance().getBlockProtectionByBlock(block));
        }
    }

    /**
     * Wraps a protection in a Territory adapter, attaching this hook as a side effect, and caches
     * the result under the given position, null included, so the next getRoleHolder for that block
     * hits the cache.
     */
    private Territory wrapProtection(BlockPosition blockPosition, @Nullable BlockProtection protection) {
        Territory roleHolder;

        if (protection == null) {
            roleHolder = null;
        } else {
            protection.setProtectionHook(hook);

            roleHolder = new Territory() {
                @Override
                public boolean isPublic() {
                    return protection.isAllowRegionMembers();
                }

                @Override
                public void setPublic(boolean allowRegionMembers) {
                    protection.setAllowRegionMembers(allowRegionMembers);
                }

                @Override
                @NotNull
                public UUID getOwnerId() {
                    // Each adapter method forwards to the captured protection, so reads and writes
                    // go straight to it.
                    return protection.getOwner();
                }

                @Override
                public void setOwnerId(UUID uid) {
                    protection.setOwner(uid);
                }

                @Override
                @Nullable
                public String getTag() {
                    return protection.getName();
                }

                @Override
                @NotNull
                public String getName() {
                    return protection.getDisplayName();
                }

                @Override
                public void setName(@Nullable String name) {
                    protection.setName(name);
                }

                @Override
                @NotNull
                public String getPrefix() {
                    return protection.getOwnerName();
                }

                @Override
                public void openMenu(@NotNull PlayerActor opener) {
                    // Throws NullPointerException with this message when the API returns no
                    // ProtectPlayer for the opener.
                    protection.openMenu(
                            Objects.requireNonNull(
                                    ChestProtectAPI.getInstance().getProtectPlayer(opener.getPlayer()),
                                    "can't do that for offline player"
                            )
                    );
                }

                @Override
                @NotNull
                public me.selsarel.landsdiscordbot.core.service.menu.Role2 getRole(@NotNull UUID uid) {
                    // Maps the four chest roles one to one to menu roles; any other role throws
                    // IllegalStateException, and a null role makes the switch itself throw
                    // NullPointerException.
                    SimpleRole r = protection.getRole(uid);
                    return switch (r) {
                        case OWNER -> me.selsarel.landsdiscordbot.core.service.menu.Role2.OWNER;
                        case ADMIN -> me.selsarel.landsdiscordbot.core.service.menu.Role2.ADMIN;
                        case VISITOR -> me.selsarel.landsdiscordbot.core.service.menu.Role2.VISITOR;
                        case MEMBER -> me.selsarel.landsdiscordbot.core.service.menu.Role2.MEMBER;
                        default -> throw new IllegalStateException("Unknown role: " + r.toString());
                    };
                }

                @Override
                @NotNull
                public Collection<UUID> getMemberIds() {
                    // Membership is the protection's trust list: getMemberIds and isMember both
                    // read it.
                    return protection.getTrusted();
                }

                @Override
                public boolean isMember(@NotNull UUID uid) {
                    return protection.isTrusted(uid);
                }

                @Override
                public void setRole(@NotNull UUID uid, @NotNull me.selsarel.landsdiscordbot.core.service.menu.Role2 role) throws IllegalArgumentException {
                    // Converted through toChestRole, the inverse of the mapping in getRole.
                    protection.setRole(uid, toChestRole(role));
                }

                @Override
                public boolean trustPlayer(@NotNull UUID uid) {
                    // The boolean result comes straight from the protection.
                    return protection.trustPlayer(uid);
                }

                @Override
                public boolean untrustPlayer(@NotNull UUID playerUUID) {
                    return protection.untrustPlayer(playerUUID);
                }
            };
        }

        cache.put(blockPosition, roleHolder);
        return roleHolder;
    }

    @Override
    @Nullable
    public Territory getRoleHolderAt(@NotNull BlockPositionImpl block) {
        // Converts to the API's BlockPosition, also the cache key, and always queries the API
        // instead of reading the cache, though the entry is refreshed.
        BlockPosition pos = BlockPosition.of(block.getWorld(), block.getX(), block.getY(), block.getZ());
        return wrapProtection(pos, ChestProtectAPI.getInstance().getBlockProtectionByPos(pos));
    }

    /**
     * Inverse of the mapping in getRole; the default branch throws IllegalStateException for any
     * constant outside the four handled ones.
     */
    private static SimpleRole toChestRole(me.selsarel.landsdiscordbot.core.service.menu.Role2 r) {
        return switch (r) {
            case MEMBER -> SimpleRole.MEMBER;
            case VISITOR -> SimpleRole.VISITOR;
            case ADMIN -> SimpleRole.ADMIN;
            case OWNER -> SimpleRole.OWNER;
            default -> throw new IllegalStateException("Unknown role: " + r.toString());
        };
    }
}
