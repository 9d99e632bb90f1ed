/*
 * Implements a "list" command that opens a menu of position entries for the sender or, with an
 * extra permission, for another player. run resolves the optional player argument and asks the
 * subclass to load that player's data asynchronously. It then makes sure the entry registry is
 * loaded before scheduling openListMenu for the sender. Subclasses supply the data loading and the
 * menu; failures in the async chain are logged rather than returned to the caller.
 */
package me.selsarel.landsdiscordbot.command.list;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.command.base.BaseCommand;
import me.selsarel.landsdiscordbot.command.argument.Argument;
import me.selsarel.landsdiscordbot.command.argument.ArgumentType;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.cache.player.PlayerInfo;
import me.selsarel.landsdiscordbot.core.service.async.AsyncChunkRegistry;
import me.selsarel.landsdiscordbot.core.service.error.task.TaskFailedException;
import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractListCommand extends BaseCommand {
    /**
     * Permission needed to list someone else's entries; it is checked only when a player argument
     * is given.
     */
    private final String permission2;

    public AbstractListCommand(String othersPerm) {
        super("list", false);
        this.permission2 = othersPerm;
        // One optional PLAYER argument at index 0; when it is absent, run targets the sender.
        addArguments(new Argument[]{new Argument(ArgumentType.PLAYER).setRequired(false)});
    }

    @Override
    public boolean run(@NotNull CommandSender commandSender, String[] args) {
        Player p = (Player) commandSender;
        PlayerInfo targetInfo;

        try {
            targetInfo = (PlayerInfo) getArgumentValue(commandSender, args, 0);
        } catch (TaskFailedException e) {
            // If the argument cannot be resolved, the command ends with false and nothing is
            // loaded.
            return false;
        }

        UUID target;

        if (targetInfo == null) {
            target = p.getUniqueId();
        } else {
            if (!p.hasPermission(permission2)) {
                // The no-permission text is translated with {permission} replaced by the required
                // node, and the command stops before any loading.
                CorePlugin.getInstance().getPlayerCacheManager().getPlayerData(commandSender).translate("general.no-permission", new String[]{"{permission}"}, new String[]{permission2});
                return false;
            }

            target = targetInfo.getUuid();
        }

        this.loadPlayerData(target).thenAccept(playerData -> {
            // The loaded data is cast to AsyncChunkRegistry, so loadPlayerData must return objects
            // implementing it; a failing cast lands in the exceptionally handler below.
            AsyncChunkRegistry registry = (AsyncChunkRegistry) playerData;
            CorePlugin plugin = CorePlugin.getInstance();

            if (!registry.isLoaded()) {
                // A retrieving message naming the target is issued only when entries still have to
                // be loaded, before the async load starts.
                playerData.translate("list.retrieving", new String[]{"{player}"}, new String[]{CorePlugin.getInstance().getPlayerDataCache().getName(target)});

                registry.loadEntriesAsync().thenAccept(map -> {
                    // The menu is opened through the scheduler tied to the sender p, with the
                    // sender's own cached data as viewer, the target's data as owner and no world.
                    CorePlugin.getScheduler().runForEntity(p, () -> openListMenu(plugin.getPlayerCacheManager().getPlayerDataOf(p), playerData, map, null), null);
                }).exceptionally(e -> {
                    CorePlugin.logError("Failed to open list menu for player.", e);
                    return null;
                });
            } else {
                CorePlugin.getScheduler().runForEntity(p, () -> openListMenu(plugin.getPlayerCacheManager().getPlayerDataOf(p), playerData, registry.getEntries(), null), null);
            }
        }).exceptionally(ex -> {
            CorePlugin.logError("Error while executing list command.", ex);
            return null;
        });

        // Returns true as soon as loading has started; the menu opens later, or an error is only
        // logged.
        return true;
    }

    protected abstract CompletableFuture<? extends CachedPlayer> loadPlayerData(UUID target);

    /**
     * The world may be null, and run always passes null.
     */
    protected abstract void openListMenu(CachedPlayer cachedPlayer, CachedPlayer owner, Map<Integer, ? extends BlockPositionImpl> entries, @Nullable World world);
}
