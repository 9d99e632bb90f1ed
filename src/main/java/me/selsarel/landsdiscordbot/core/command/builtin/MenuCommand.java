/*
 * Opens, closes or routes to named menus for a player. With no arguments, a player gets the
 * subclass's default menu. Otherwise a trailing args:{...} token can pick another target player
 * and silence messages, the first remaining argument names a menu entry point or "close", and
 * names without an entry point fall back to the subclass's getMenuForArgs. Menu lookups return
 * futures, and each resulting menu is reopened through the scheduler on the target player's
 * entity.
 */
package me.selsarel.landsdiscordbot.core.command.builtin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.commands.adapter.CommandExecutor2;
import me.selsarel.landsdiscordbot.core.command.base.BaseCommand;
import me.selsarel.landsdiscordbot.command.argument.Argument;
import me.selsarel.landsdiscordbot.command.argument.ArgumentType;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.menu.base.Menu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MenuCommand extends BaseCommand {
    /**
     * Menu names copied from the command handler and sorted at construction; they feed completion
     * for the first argument, and removeMenu takes a name out so it is no longer offered.
     */
    protected final List<String> menus = new ArrayList<>();
    private final CommandExecutor2 commandHandler;

    public void removeMenu(String menu) {
        menus.remove(menu);
    }

    public MenuCommand(CommandExecutor2 commandHandler) {
        super("menu", true);

        menus.addAll(commandHandler.getMenuNames());
        menus.sort(String::compareTo);
        this.commandHandler = commandHandler;
        // Both arguments are optional text. The second one only ever offers the literal options
        // template as its completion.
        addArguments(new Argument(ArgumentType.TEXT, "menu") {
                 @Override
                 @Nullable
                 protected List<String> completeValues(@NotNull BaseCommand subCommand, @Nullable Player player, String arg) {
                     return completeFrom(arg, menus);
                 }
             }.setRequired(false),
                new Argument(ArgumentType.TEXT, "args") {
                    @Override
                    protected List<String> completeValues(@NotNull BaseCommand subCommand, @Nullable Player player, String arg) {
                        return completeFromArray(arg, new String[]{"args:{player:<player>,silent:false}"});
                    }
                }.setRequired(false));
    }

    @Override
    public boolean run(@NotNull CommandSender commandSender, String[] args) {
        if (args.length == 0) {
            // The console has no default target, so it has to use the options token to name a
            // player.
            if (!(commandSender instanceof Player p)) {
                Language.getDefaultInstance().sendPrefixed(commandSender, ChatColor.RED + "When executing this command from the console, you must provide a target player: /" + getFullCommand(commandSender) + " <menu> args:{player:<player>,silent:<false | true>}");
                return false;
            }

            //open default menu
            getDefaultMenu(p).thenAccept(menu -> {
                if (menu == null) return;
                // A null menu opens nothing. Otherwise reopen is scheduled for the player's entity
                // rather than run on whatever thread completed the future.
                CorePlugin.getScheduler().runForEntity(p, menu::reopen, null);
            });

            return true;
        }

        Player player = null;
        boolean sendMessage = true;

        //parse options
        int last = args.length - 1;
        // Only the last argument is checked for the options token, so it has to come after the
        // menu name and that menu's arguments.
        if (args[last].startsWith("args:{")) {
            // Any options token, even one with only the silent flag, requires the admin menu
            // permission.
            if (!checkPermission(commandSender, CorePlugin.getInstance().getPermPrefix() + ".admin.menu")) {
                return false;
            }

            try {
                // Drops the 6-character "args:{" prefix and the final character, whatever it is,
                // then splits on commas. For example, "args:{player:Steve,silent:true}" yields
                // "player:Steve" and "silent:true".
                String[] parts = args[last].substring(6, args[last].length() - 1).split(",");

                for (String part : parts) {
                    // If a part has no colon, separator is -1 and substring(0, -1) throws. The
                    // catch below reports that as invalid args.
                    int separator = part.indexOf(":");
                    String type = part.substring(0, separator);
                    String content = part.substring(separator + 1);
                    if (type.equals("player")) {
                        // Matches only an exact online name; otherwise the sender gets the
                        // general.input.player message with the typed name.
                        player = Bukkit.getPlayerExact(content);
                        if (player == null) {
                            CorePlugin.getInstance().getPlayerCacheManager().getPlayerData(commandSender).sendMessage("general.input.player", new String[]{"{input}"}, new String[]{content});
                            return false;
                        }
                    } else if (type.equals("silent")) {
                        // Only "true" (ignoring case) silences messages; any other text parses as
                        // false and keeps them on.
                        sendMessage = !Boolean.parseBoolean(content);
                    } else {
                        Language.getDefaultInstance().sendPrefixed(commandSender, ChatColor.RED + "Unrecognized option: " + type);
                        return false;
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
                Language.getDefaultInstance().sendPrefixed(commandSender, ChatColor.RED + "Invalid args: " + args[last] + " Example usage: args:{player:name,silent:true}");
                return false;
            }

            // Removes the options token so the code below sees only the menu name and its
            // arguments.
            args = Arrays.copyOfRange(args, 0, args.length - 1);
        }

        // With no player option, the sender is the target and must therefore be a player.
        if (player == null) {
            if (!requirePlayer(commandSender)) return false;
            player = (Player) commandSender;
        }

        // Only the options token given: the target's default menu, as for "menu" alone.
        if (args.length == 0) return run(player, args);
        String name = args[0];
        // "close" is matched ignoring case and takes precedence over any entry point of that name.
        // It closes the target's currently open menu, if there is one.
        if (name.equalsIgnoreCase("close")) {
            CachedPlayer playerData = CorePlugin.getInstance().getPlayerCacheManager().getPlayerDataOf(player);
            Menu<?, ?, ?, ?> menu = playerData.getOpenMenu();
            if (menu != null) menu.closeForPlayer();
        } else {
            //open menu
            me.selsarel.landsdiscordbot.item.ui.command.MenuCommand menuEntryPoint = commandHandler.getMenuEntry(name);
            // Without an entry point, the whole argument array, name included, goes to
            // getMenuForArgs. A null result sends menu.invalid with the typed name as {shortcut}.
            if (menuEntryPoint == null) {
                //no entrypoint for this name found
                //try open a menu with name, if provided
                String[] finalArgs = args;
                Player finalPlayer1 = player;

                getMenuForArgs(commandSender, player, args)
                        .thenAccept(menu -> {
                            if (menu == null) {
                                CorePlugin.getInstance().getPlayerCacheManager().getPlayerData(commandSender).sendMessage("menu.invalid", new String[]{"{shortcut}"}, new String[]{finalArgs[0]});
                                return;
                            }

                            CorePlugin.getScheduler().runForEntity(finalPlayer1, menu::reopen, null);
                        });

                return true;
            }

            Player finalPlayer = player;
            // The entry point gets the arguments after the name plus the silent-derived flag. A
            // failure anywhere in this chain is logged instead of being reported to the sender.
            menuEntryPoint.openMenu(player, Arrays.copyOfRange(args, 1, args.length), sendMessage).thenAccept(menu -> {
                if (menu == null) return;
                CorePlugin.getScheduler().runForEntity(finalPlayer, menu::reopen, null);
            }).exceptionally(ex -> {
                CorePlugin.logError("Failed to get menu entry point.", ex);
                return null;
            });
        }

        return true;
    }

    /**
     * Future for the menu opened by the bare command. It may complete with null, in which case
     * nothing opens.
     */
    protected abstract CompletableFuture<? extends Menu<?, ?, ?, ?>> getDefaultMenu(Player player);

    /**
     * Fallback for names without an entry point; a null result makes run send menu.invalid.
     */
    protected abstract CompletableFuture<? extends Menu<?, ?, ?, ?>> getMenuForArgs(CommandSender sender, Player player, String[] args);
}
