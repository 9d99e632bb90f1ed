/*
 * Computes numbered permission limits such as prefix.5 from a player's Bukkit effective
 * permissions and formats them for display. PermissionValue results come from getPermissionValue,
 * which filters keys by prefix and depth through filterSamePrefix and turns their numeric suffixes
 * into a value with resolveValue. Offline lookups, permission writes and permission searches are
 * no-ops or return empty results here. Subclasses override these hooks and reuse resolveValue and
 * filterSamePrefix.
 */
package me.selsarel.landsdiscordbot.permission;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.jetbrains.annotations.NotNull;

public class PermissionChecker {
    /**
     * Integer.MAX_VALUE is used as the limit threshold: resolved totals above it become Unlimited.
     */
    public static final int UNLIMITED_VALUE = Integer.MAX_VALUE;
    /**
     * Limits above this value are displayed with the translated unlimited text instead of a
     * number.
     */
    public static final int DISPLAY_LIMIT = 10000;

    public CompletableFuture<Void> addPermission(UUID uuid, String permission) {
        return CompletableFuture.completedFuture(null);
    }

    public CompletableFuture<Map<String, Boolean>> checkPermissions(UUID playerUID, String... perms) {
        Player player = Bukkit.getPlayer(playerUID);
        // Offline players give an empty map rather than a map of false values.
        if (player == null) return CompletableFuture.completedFuture(Collections.emptyMap());

        Map<String, Boolean> map = new HashMap<>();

        for (String perm : perms) {
            map.put(perm, player.hasPermission(perm));
        }

        return CompletableFuture.completedFuture(map);
    }

    @Deprecated
    public int getLimit(@Nullable Player player, @NotNull String permission) {
        return getPermissionValue(player, permission).getValue();
    }

    protected final boolean checkOnline(@NotNull Player player) {
        if (!player.isOnline()) {
            // The error is logged rather than thrown, so callers receive a fallback value.
            CorePlugin.logError("Failed to retrieve permission size (limits)", new IllegalStateException("Can't retrieve permissions of player that isn't online"));
            return false;
        }

        return true;
    }

    @NotNull
    public PermissionValue getPermissionValue(@Nullable Player player, @NotNull String permission) {
        if (player == null) return new PermissionValue.Limited(0);
        // Offline players get None, which denies access, whereas a null player gets Limited(0).
        if (!checkOnline(player)) return new PermissionValue.None(0);

        final String checkFor = permission + ".";

        // unlimited value
        if (player.hasPermission(checkFor + "*")) {
            return new PermissionValue.Unlimited();
        }

        final String permissionLower = TextUtil.toLower(checkFor);

        // Only granted permissions are used, lowercased so that matching against the lowercase
        // prefix ignores case.
        return resolveValue(filterSamePrefix(player.getEffectivePermissions()
                .stream()
                .filter(PermissionAttachmentInfo::getValue)
                .map(p -> TextUtil.toLower(p.getPermission())), permissionLower).collect(Collectors.toList()));
    }

    @Deprecated
    @NotNull
    public CompletableFuture<Integer> getLimitAsync(UUID playerUID, String perm) {
        Player player = Bukkit.getPlayer(playerUID);
        // An offline player yields 0 rather than a failed future.
        return CompletableFuture.completedFuture(player == null ? 0 : getPermissionValue(player, perm).getValue());
    }

    @NotNull
    public CompletableFuture<PermissionValue> getPermissionValueAsync(UUID playerUID, String perm) {
        Player player = Bukkit.getPlayer(playerUID);
        return CompletableFuture.completedFuture(player == null ? new PermissionValue.Limited(0) : getPermissionValue(player, perm));
    }

    public final String formatLimit(CommandSender sender, int i) {
        // For example 10000 prints as 10000, while 10001 or Integer.MAX_VALUE prints the
        // translated value.unlimited.
        return i <= DISPLAY_LIMIT ? String.valueOf(i) : Language.forSender(sender).translate("value.unlimited");
    }

    public final String getLimitText(Player player, String permission) {
        return formatLimit(player, getPermissionValue(player, permission).getValue());
    }

    /**
     * Get all players that have the given permission.
     *
     * @param perm permission
     * @return completable future
     */
    public CompletableFuture<Set<UUID>> getPlayersWithPermission(String perm) {
        return CompletableFuture.completedFuture(Collections.emptySet());
    }

    public CompletableFuture<Boolean> hasPermissionAsync(UUID playerUID, String perm) {
        return CompletableFuture.completedFuture(false);
    }

    public boolean hasPermission(Player player, String permission) {
        return player.hasPermission(permission);
    }

    @NotNull
    public CompletableFuture<Boolean> hasExactPermissionAsync(UUID uuid, String permission) {
        Player player = Bukkit.getPlayer(uuid);
        return CompletableFuture.completedFuture(player != null && player.hasPermission(permission));
    }

    public boolean isBukkitBased() {
        return true;
    }

    public boolean supportsOffline() {
        return false;
    }

    public CompletableFuture<Void> setNumberedPermission(UUID uuid, String permission, long current, long value) {
        return CompletableFuture.completedFuture(null);
    }

    protected PermissionValue resolveValue(@NotNull Collection<String> perms) {
        // With general.permission-stacking on, every number is summed: lands.claims.5 plus
        // lands.claims.10 gives 15; with it off, the largest wins and gives 10.
        boolean stack = CorePlugin.getInstance().getConfiguration().parseBoolean("general.permission-stacking");
        long size = 0;

        for (String perm : perms) {
            perm = TextUtil.toLower(perm);

            // Takes the text after the last dot; a suffix that is not numeric, such as abc, fails
            // both parses and is skipped.
            String substring = perm.substring(perm.lastIndexOf(".")).substring(1);
            long c;

            try {
                c = Long.parseLong(substring);
            } catch (NumberFormatException ex) {
                try {
                    // A suffix too large for a long ends the loop at once with the BigInteger's
                    // value, Unlimited when its long value exceeds UNLIMITED_VALUE.
                    BigInteger bigInteger = new BigInteger(substring);

                    if (bigInteger.longValue() > UNLIMITED_VALUE) {
                        return new PermissionValue.Unlimited();
                    } else {
                        return new PermissionValue.Limited(bigInteger.intValue());
                    }
                } catch (Throwable ignored) {
                    continue;
                }
            }

            if (stack) {
                size += c;
            } else if (c > size) {
                size = c;
            }
        }

        // A total above Integer.MAX_VALUE, for example 2000000000 plus 500000000 when stacking,
        // becomes Unlimited; an empty collection gives Limited(0).
        return size > UNLIMITED_VALUE ? new PermissionValue.Unlimited() : new PermissionValue.Limited((int) size);
    }

    protected Stream<String> filterSamePrefix(Stream<String> stream, String permissionLower) {
        // Keeps keys that start with the prefix and have exactly as many dots: for lands.claims.,
        // the key lands.claims.5 passes and lands.claims.a.5 does not.
        final int length = StringUtils.countMatches(permissionLower, ".");
        return stream.filter(p -> p.startsWith(permissionLower) && StringUtils.countMatches(p, ".") == length);
    }
}
