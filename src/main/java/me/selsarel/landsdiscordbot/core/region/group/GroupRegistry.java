/*
 * Keeps two static indexes of trust groups, each keyed by owner UUID: which group claims each menu
 * item action, and the list of that owner's groups. register fills both from a group's
 * protectables. putEntry and removeEntry change single claims. unregister strips a group from both
 * indexes and drops an owner's map or list once it is empty. Lookups return null when nothing is
 * indexed for the owner.
 */
package me.selsarel.landsdiscordbot.core.region.group;

import com.esotericsoftware.kryo.util.Null;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.selsarel.landsdiscordbot.core.service.menu.item.MenuItemAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GroupRegistry {
    /**
     * Each action maps to at most one group per owner, and a later put for the same action
     * replaces the earlier claimant.
     */
    private static final Map<UUID, Map<MenuItemAction, TrustGroup>> entriesByPlayer = new HashMap<>();
    private static final Map<UUID, Collection<TrustGroup>> groupsByPlayer = new HashMap<>();

    public static void register(TrustGroup group) {
        UUID playerUID = group.getOwnerId();

        // Every action the group already lists is claimed for it, overwriting any other group of
        // the same owner that held that action.
        Map<MenuItemAction, TrustGroup> entries = entriesByPlayer.computeIfAbsent(playerUID, k -> new HashMap<>());
        group.protectables.forEach(o -> entries.put(o, group));

        Collection<TrustGroup> gs = groupsByPlayer.computeIfAbsent(playerUID, k -> new ArrayList<>());
        // The list has no duplicate check, so the group is appended on each call.
        gs.add(group);
    }

    public static void putEntry(UUID playerUID, TrustGroup group, MenuItemAction e) {
        Map<MenuItemAction, TrustGroup> entries = entriesByPlayer.computeIfAbsent(playerUID, k -> new HashMap<>());
        entries.put(e, group);
    }

    public static Set<MenuItemAction> getEntryKeys(UUID playerUID) {
        // For an unknown owner this is an empty set. Otherwise it is the live key view, so later
        // puts and removals show through it.
        return entriesByPlayer.getOrDefault(playerUID, Collections.emptyMap()).keySet();
    }

    public static void removeEntry(UUID playerUID, MenuItemAction e) {
        Map<MenuItemAction, TrustGroup> entries = entriesByPlayer.get(playerUID);
        if (entries == null) {
            return;
        }

        entries.remove(e);
    }

    @Nullable
    public static Map<MenuItemAction, TrustGroup> getEntryMap(UUID playerUID) {
        return entriesByPlayer.get(playerUID);
    }


    @Nullable
    public static Collection<TrustGroup> findGroups(UUID playerUID) {
        return groupsByPlayer.get(playerUID);
    }

    @Nullable
    public static TrustGroup getGroupByEntry(UUID playerUID, @Null MenuItemAction e) {
        if (e == null) {
            return null;
        }

        Map<MenuItemAction, TrustGroup> entries = entriesByPlayer.get(playerUID);
        return entries == null ? null : entries.get(e);
    }

    @Nullable
    public static Collection<TrustGroup> getGroups(UUID playerUID) {
        return groupsByPlayer.get(playerUID);
    }

    @Nullable
    public static TrustGroup getDefaultGroup(@NotNull UUID uuid) {
        Collection<TrustGroup> groups = groupsByPlayer.get(uuid);
        if (groups == null) {
            return null;
        }

        // The scan runs in insertion order, so if several groups are marked default, the earliest
        // registered one wins.
        for (TrustGroup group : groups) {
            if (group.isDefault()) {
                return group;
            }
        }
        return null;
    }

    @Nullable
    public static TrustGroup getGroupById(UUID uuid, int id) {
        Collection<TrustGroup> groups = groupsByPlayer.get(uuid);
        if (groups == null) {
            return null;
        }

        for (TrustGroup group : groups) {
            // The int argument is widened to compare with the long id, and the first match in
            // insertion order is returned.
            if (group.id == id) {
                return group;
            }
        }
        return null;
    }

    public static void unregister(@NotNull TrustGroup group) {
        UUID uuid = group.getOwnerId();

        Collection<TrustGroup> collection = groupsByPlayer.get(uuid);
        if (collection != null) {
            collection.remove(group);

            // Once the emptied list is removed, getGroups and findGroups return null for this
            // owner rather than an empty collection.
            if (collection.isEmpty()) {
                groupsByPlayer.remove(uuid);
            }
        }

        Map<MenuItemAction, TrustGroup> map = entriesByPlayer.get(uuid);
        if (map != null) {
            // Claims are matched by the group they point to rather than by the group's
            // protectables list, so claims added through putEntry are removed too.
            map.entrySet().removeIf(enumGroupEntry -> enumGroupEntry.getValue().equals(group));

            if (map.isEmpty()) {
                entriesByPlayer.remove(uuid);
            }
        }
    }
}
