/*
 * Answers limit and permission queries through LuckPerms, so offline players can be checked as
 * well. For online players, numbered limits are computed with the Bukkit-based logic of
 * PermissionChecker and kept in each player's CachedPlayer. The constructor subscribes to
 * LuckPerms events that clear those cached entries whenever user, context or group data is
 * recalculated. For offline players, each query loads the LuckPerms User asynchronously and reads
 * its cached permission data. Writes such as addPermission and setNumberedPermission change the
 * user's node map and then save the user.
 */
package me.selsarel.landsdiscordbot.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.util.TextUtil;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.context.ContextUpdateEvent;
import net.luckperms.api.event.group.GroupDataRecalculateEvent;
import net.luckperms.api.event.node.NodeMutateEvent;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.matcher.NodeMatcher;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.PermissionNode;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PermissionChecker backed by the LuckPerms service, with per-player caching of limit values for
 * online players.
 */
public class LuckPermsChecker extends PermissionChecker {
    private final LuckPerms luckPerms;

    public LuckPermsChecker() {
        // The LuckPerms API is obtained from the Bukkit services manager; if it is absent,
        // construction fails with IllegalStateException, so this checker can only be created after
        // LuckPerms has registered.
        RegisteredServiceProvider<LuckPerms> provider = Bukkit.getServicesManager().getRegistration(LuckPerms.class);

        if (provider == null) {
            throw new IllegalStateException("LuckPerms not registed.");
        }

        this.luckPerms = provider.getProvider();

        EventBus eventBus = luckPerms.getEventBus();
        Plugin plugin = CorePlugin.getInstance().getPlugin();
        // Any recalculation of a user's data clears the cached limits of the matching online
        // player, so the next lookup recomputes them.
        eventBus.subscribe(plugin, UserDataRecalculateEvent.class, e -> refreshPlayer(e.getUser().getUniqueId()));
        eventBus.subscribe(plugin, ContextUpdateEvent.class, e -> {
            // Context updates can concern any subject; only subjects that resolve to a Player
            // cause a refresh.
            @NonNull Optional<Player> player = e.getSubject(Player.class);
            player.ifPresent(p -> refreshPlayer(p.getUniqueId()));
        });
        // When a group is recalculated, the loaded users that inherit it directly lose their
        // cached limits, because values gathered from that group may have changed.
        eventBus.subscribe(plugin, GroupDataRecalculateEvent.class, e -> {
            final String groupName = e.getGroup().getName();
            final PlayerCacheManager database = CorePlugin.getInstance().getPlayerCacheManager();

            e.getLuckPerms()
                    .getUserManager()
                    .getLoadedUsers()
                    .forEach(user -> {
                        final org.bukkit.entity.Player player = Bukkit.getPlayer(user.getUniqueId());
                        // Only online players hold CachedPlayer entries worth clearing.
                        if (player == null) return;

                        final CachedPlayer playerData = database.getPlayerDataOf(player);
                        // A player with an empty cache has nothing to invalidate, so the
                        // inheritance scan is skipped.
                        if (playerData.hasNoPermissions()) return;

                        // Collects the group names from the user's own inheritance nodes; groups
                        // reached only through other groups are not in this set.
                        final Set<String> groups = user.getNodes()
                                .stream()
                                .filter(NodeType.INHERITANCE::matches)
                                .map(NodeType.INHERITANCE::cast)
                                .map(InheritanceNode::getGroupName)
                                .collect(Collectors.toSet());

                        if (!groups.contains(groupName)) return;

                        playerData.clearPermissions();
                    });
        });

        CorePlugin.logInfo("[Integrations] Successfully integrated LuckPerms for offline permission lookups.");
    }

    @Override
    public CompletableFuture<Void> addPermission(UUID uuid, String permission) {
        // Reuses an already loaded user when possible, adds a plain node with no context, and
        // persists it; on failure the error is logged and the future completes with null.
        return getOrLoadUser(uuid).thenAccept(user -> {
            user.data().add(Node.builder(permission).build());
            luckPerms.getUserManager().saveUser(user);
        }).exceptionally(e -> {
            CorePlugin.logError("Failed to add permission to luckperms user", e);
            return null;
        });
    }

    @Override
    @NotNull
    public PermissionValue getPermissionValue(@Nullable Player player, @NotNull String checkFor) {
        // A missing player gets a zero limit, the same result the base class gives.
        if (player == null) return new PermissionValue.Limited(0);

        CachedPlayer playerData = CorePlugin.getInstance().getPlayerCacheManager().getPlayerDataOf(player);

        // A cache hit skips walking the effective permissions; on a miss the Bukkit-based value is
        // computed and stored, so later calls are answered from the cache until an event clears
        // it.
        if (playerData.hasPermission(TextUtil.toLower(checkFor))) {
            return playerData.getPermission(checkFor);
        }

        PermissionValue size = super.getPermissionValue(player, checkFor);
        playerData.setPermission(checkFor, size);
        return size;
    }

    @Override
    public int getLimit(@Nullable Player player, @NotNull String checkFor) {
        return getPermissionValue(player, checkFor).getValue();
    }

    /**
     * Resolves a limit for a loaded LuckPerms user from LuckPerms' cached data rather than Bukkit,
     * which is what allows offline lookups.
     */
    private PermissionValue resolveUserValue(User user, String perm) {
        // use luckperms cached data
        final String permissionLower = TextUtil.toLower(perm + ".");

        // A granted prefix.* wildcard, for example lands.claims.* when asking for lands.claims,
        // means no limit at all.
        if (user.getCachedData().getPermissionData().checkPermission(permissionLower + "*").asBoolean()) {
            return new PermissionValue.Unlimited();
        }

        // Only keys set to true are used, and only those one segment deeper than the prefix, so
        // resolveValue sees keys such as lands.claims.5 and not lands.claims.extra.5.
        return resolveValue(filterSamePrefix(user.getCachedData().getPermissionData()
                .getPermissionMap()
                .entrySet()
                .stream()
                .filter(Map.Entry::getValue)
                .map(Map.Entry::getKey), permissionLower).collect(Collectors.toList()));
    }

    @Override
    @NotNull
    public CompletableFuture<PermissionValue> getPermissionValueAsync(UUID playerUID, String perm) {
        // Online players use the cached synchronous path; otherwise the user is loaded from
        // LuckPerms storage and resolved from its data.
        Player player = Bukkit.getPlayer(playerUID);

        if (player != null) {
            return CompletableFuture.completedFuture(getPermissionValue(player, perm));
        } else {
            return luckPerms.getUserManager().loadUser(playerUID).thenApply(user -> resolveUserValue(user, perm));
        }
    }

    @Override
    @NotNull
    public CompletableFuture<Integer> getLimitAsync(UUID playerUID, String perm) {
        return getPermissionValueAsync(playerUID, perm).thenApply(PermissionValue::getValue);
    }

    @Override
    public CompletableFuture<Set<UUID>> getPlayersWithPermission(String perm) {
        // Searches every stored user for nodes with exactly this key, keeping only UUIDs where at
        // least one matching node is set to true.
        return luckPerms.getUserManager().searchAll(NodeMatcher.key(perm)).thenApply(m -> m.entrySet().stream()
                .filter(e -> e.getValue().stream().anyMatch(Node::getValue)).map(Map.Entry::getKey).collect(Collectors.toSet()));
    }

    @Override
    public CompletableFuture<Map<String, Boolean>> checkPermissions(UUID playerUID, String... perms) {
        // Always loads the user, even if it is already in memory, then checks each requested
        // permission against its cached data; perms given more than once map to a single entry.
        return this.luckPerms.getUserManager().loadUser(playerUID).thenApply(user -> {
            Map<String, Boolean> map = new HashMap<>();
            CachedPermissionData cached = user.getCachedData().getPermissionData();

            for (String perm : perms) {
                map.put(perm, cached.checkPermission(perm).asBoolean());
            }

            return map;
        });
    }

    @Override
    public CompletableFuture<Boolean> hasPermissionAsync(UUID playerUID, String perm) {
        // Full LuckPerms evaluation of the cached data, so wildcards and inherited grants count
        // here, unlike hasExactPermissionAsync.
        return this.luckPerms.getUserManager().loadUser(playerUID).thenApply(u -> u.getCachedData()
                .getPermissionData()
                .checkPermission(perm)
                .asBoolean());
    }

    @Override
    @NotNull
    public CompletableFuture<Boolean> hasExactPermissionAsync(UUID uuid, String permission) {
        // True only when the exact key is present in the user's permission map with the value
        // true.
        return getOrLoadUser(uuid).thenApply(user -> Boolean.TRUE.equals(user.getCachedData()
                .getPermissionData()
                .getPermissionMap()
                .get(permission)));
    }

    @Override
    public boolean hasPermission(Player player, String permission) {
        // getUser returns only users already loaded in memory and never triggers a load.
        User user = luckPerms.getUserManager().getUser(player.getUniqueId());

        if (user == null) {
            return false;
        }

        // True only for an exact key set to true in the user's permission map; wildcards and
        // inherited defaults are not evaluated, and users not loaded give false.
        return Boolean.TRUE.equals(user.getCachedData().getPermissionData().getPermissionMap().get(permission));
    }

    @Override
    public boolean isBukkitBased() {
        // Results come from LuckPerms data rather than from Bukkit permission attachments.
        return false;
    }

    @Override
    public boolean supportsOffline() {
        return true;
    }

    private void removeServerNode(NodeMap nodeMap, String permission, String serverName) {
        // Removes the node for this key in the current server's context; nodes for the same key in
        // other contexts are left alone.
        nodeMap.remove(Node.builder(permission).withContext("server", serverName).build());
    }

    @Override
    public CompletableFuture<Void> setNumberedPermission(UUID uuid, String permission, long current, long value) {
        // Replaces the numbered permission for this server: for permission lands.claims and value
        // 8, existing keys such as lands.claims.5 are removed in the server context, then
        // lands.claims.8 is added and the user saved.
        return getOrLoadUser(uuid).thenAccept(user -> {
            NodeMap nodeMap = user.data();
            String serverName = luckPerms.getServerName();

            final String permissionLower = TextUtil.toLower(permission + ".");

            // Candidates come from the user's resolved permission map, limited to keys one segment
            // below the prefix.
            filterSamePrefix(user.getCachedData()
                    .getPermissionData()
                    .getPermissionMap()
                    .keySet()
                    .stream(), permissionLower).forEach(s -> {
                // Takes the text after the last dot; only suffixes that parse as an int are
                // removed, so keys like lands.claims.extra survive.
                String substring = s.substring(s.lastIndexOf(".")).substring(1);

                try {
                    Integer.parseInt(substring);
                } catch (NumberFormatException ex) {
                    return;
                }

                removeServerNode(nodeMap, s, serverName);
            });

            // The new node uses the value as given, and the permission argument is not lowercased,
            // unlike the prefix used for the search.
            nodeMap.add(Node.builder(permission + "." + value)
                    .withContext("server", serverName)
                    .build());
            luckPerms.getUserManager().saveUser(user);
        }).exceptionally(e -> {
            CorePlugin.logError("Failed to update numbered permission to luckperms", e);
            return null;
        });
    }

    /**
     * Clears every cached limit of an online player so each is recomputed on its next lookup;
     * offline players are skipped.
     */
    private void refreshPlayer(UUID playerUID) {
        Player player = Bukkit.getPlayer(playerUID);
        if (player == null) return;

        CorePlugin.getInstance().getPlayerCacheManager().getPlayerDataOf(player).clearPermissions();
    }

    /**
     * Returns the base of a numbered or wildcard permission under the configured prefix, or null
     * otherwise: with prefix p, p.claims.5 and p.claims.* both give p.claims, while p.claims.extra
     * gives null.
     */
    private String getPermissionBase(String permission) {
        permission = TextUtil.toLower(permission);

        if (!permission.startsWith(CorePlugin.getInstance().getPermPrefix() + ".")) return null;

        int index = permission.lastIndexOf(".");
        String sub = permission.substring(index + 1);
        if (!TextUtil.isInteger(sub) && !sub.equalsIgnoreCase("*")) return null;

        return permission.substring(0, index);
    }

    private Object[] parseLandsPermission(String permission) {
        permission = TextUtil.toLower(permission);

        if (!permission.startsWith("lands.")) return null;

        int index = permission.lastIndexOf(".");
        String num = permission.substring(index);

        int i;

        try {
            i = Integer.parseInt(num);
        } catch (NumberFormatException ex) {
            return null;
        }

        return new Object[]{permission.substring(0, index), i};
    }

    /**
     * Avoids a storage load when LuckPerms already holds the user in memory; otherwise returns the
     * pending load.
     */
    private CompletableFuture<User> getOrLoadUser(UUID uuid) {
        User user = luckPerms.getUserManager().getUser(uuid);
        return user == null ? luckPerms.getUserManager().loadUser(uuid) : CompletableFuture.completedFuture(user);
    }

    /**
     * Invalidates cached limits after a node change: permission nodes touch only their base key,
     * while inheritance and weight changes recompute every cached key because any value could
     * shift.
     */
    private void onNodeMutate(NodeMutateEvent e, Node node) {
        NodeType<?> nodeType = node.getType();
        if (nodeType != NodeType.PERMISSION && nodeType != NodeType.INHERITANCE && nodeType != NodeType.WEIGHT)
            return;

        String perm = null;

        if (nodeType == NodeType.PERMISSION) {
            perm = getPermissionBase(((PermissionNode) node).getPermission());
            // Permission nodes that are not numbered or wildcard limits under the prefix cannot
            // affect a cached limit.
            if (perm == null) return;
        }

        if (e.isUser()) {
            Player player = Bukkit.getPlayer(((User) e.getTarget()).getUniqueId());

            if (player == null) {
                return;
            }

            if (perm == null) {
                recalculatePlayer(player);
            } else {
                applyPermission(player, perm);
            }
        } else {
            // A target that is not a user is treated as a group, and every loaded, online user
            // that directly inherits it is updated.
            Group group = (Group) e.getTarget();
            final String groupName = group.getName();
            final String finalPerm = perm;

            e.getLuckPerms()
                    .getUserManager()
                    .getLoadedUsers()
                    .forEach(user -> {
                        final Set<String> groups = user.getNodes()
                                .stream()
                                .filter(NodeType.INHERITANCE::matches)
                                .map(NodeType.INHERITANCE::cast)
                                .map(InheritanceNode::getGroupName)
                                .collect(Collectors.toSet());

                        if (!groups.contains(groupName)) return;

                        Player player = Bukkit.getPlayer(user.getUniqueId());
                        if (player == null) return;

                        if (finalPerm == null) {
                            recalculatePlayer(player);
                        } else {
                            applyPermission(player, finalPerm);
                        }
                    });
        }
    }

    private void applyPermission(Player player, String perm) {
        // Dropping the single entry makes the next getPermissionValue call recompute it.
        CorePlugin.getInstance().getPlayerCacheManager().getPlayerDataOf(player).removePermission(perm);
    }

    private void recalculatePlayer(Player player) {
        // Runs on the default async executor of CompletableFuture, off the calling thread.
        CompletableFuture.runAsync(() -> {
            CachedPlayer playerData = CorePlugin.getInstance().getPlayerCacheManager().getPlayerDataOf(player);

            // The keys are copied first because setPermission writes into the same cache that is
            // being iterated; super is called so the cache lookup is bypassed.
            for (String perm : new ArrayList<>(playerData.getPermissionKeys())) {
                playerData.setPermission(perm, super.getPermissionValue(player, perm));
            }
        });
    }
}
