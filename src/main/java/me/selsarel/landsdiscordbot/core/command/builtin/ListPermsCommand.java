/*
 * Shows, page by page, which of the plugin's declared permissions a chosen player holds. The
 * declared names are collected and sorted once at construction. Each run resolves the player
 * argument, rejects operators, then builds a list of colored strings that displayPage passes one
 * at a time to displayItem. Names ending in ".<number>" are shown with the player's numeric value
 * rather than checked with hasPermission.
 */
package me.selsarel.landsdiscordbot.core.command.builtin;

import java.util.ArrayList;
import java.util.List;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.command.base.PagedCommand;
import me.selsarel.landsdiscordbot.command.argument.Argument;
import me.selsarel.landsdiscordbot.command.argument.ArgumentType;
import me.selsarel.landsdiscordbot.core.service.error.task.TaskFailedException;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.permission.PermissionChecker;
import me.selsarel.landsdiscordbot.permission.PermissionValue;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ListPermsCommand extends PagedCommand {
    /**
     * Filled and sorted once in the constructor from the plugin description's permissions; every
     * run reads it without changing it.
     */
    private final List<String> permissions = new ArrayList<>();

    public ListPermsCommand() {
        super("listperms", true, 10, "admin.listperms", new Argument(ArgumentType.PLAYER));

        CorePlugin.getInstance().getPlugin().getDescription().getPermissions().forEach(perm -> permissions.add(perm.getName()));
        permissions.sort(String::compareTo);
    }

    @Override
    public boolean run(@NotNull CommandSender commandSender, String[] args) {
        Player player;
        try {
            // A failed player lookup surfaces as TaskFailedException, which is caught here and
            // simply turned into a false result.
            player = (Player) getArgumentValue(commandSender, args, 0);
        } catch (TaskFailedException e) {
            return false;
        }

        assert player != null;
        // Operators get a notice and are rejected before any page number is parsed.
        if (player.isOp()) {
            Language.getDefaultInstance().sendPrefixed(commandSender, ChatColor.RED + "The player is Op and therefore has all permissions.");
            return false;
        }

        // The page number is the second argument, index 1, after the player.
        int page = parsePage(commandSender, args, 1);
        if (page == -1) return false;
        List<String> perms = new ArrayList<>();
        PermissionChecker handler = CorePlugin.getInstance().getPermissionHandler();

        for (String perm : permissions) {
            if (perm.endsWith(".<number>")) {
                //permissions ending in .<number> carry a numeric value, show that value instead
                perm = perm.substring(0, perm.length() - 9);
                PermissionValue size = handler.getPermissionValue(player, perm);
                int val = size.getValue();
                // A value of 0 is treated as not held and is skipped. A value of 5 for "x.limit"
                // is listed in yellow as "x.limit.5".
                if (val != 0) {
                    perms.add(ChatColor.YELLOW + perm + "." + val);
                }

                continue;
            }

            if (player.hasPermission(perm)) {
                // Permissions ending in ".*" are marked in red; all others are added without a
                // color code.
                perms.add(perm.endsWith(".*") ? ChatColor.RED + perm : perm);
            }
        }

        displayPage(commandSender, page, perms, true, new String[]{"{player}"}, new String[]{player.getName()}, new Object[0]);
        return true;
    }

    @Override
    public void displayItem(@NotNull CommandSender commandSender, int page, @NotNull Object... args) {
        // Each item is one prebuilt, already colored line from the list assembled in run.
        commandSender.sendMessage((String) args[0]);
    }
}
