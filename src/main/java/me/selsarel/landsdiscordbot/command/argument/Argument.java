/*
 * Binds an ArgumentType to a lowercased display name and a required flag, and turns them into
 * localized usage text, tab completions and parsed values. Completion tries the completeValues
 * hook, then the type, and falls back to the plain usage text. Parsing delegates to the type,
 * turns its failures into TaskFailedException and sends the type's error message with the usage
 * before rethrowing.
 */
package me.selsarel.landsdiscordbot.command.argument;

import java.util.Collections;
import java.util.List;

import me.selsarel.landsdiscordbot.core.command.base.BaseCommand;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.service.error.task.TaskFailedException;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.util.TextUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Argument {

    /**
     * One instance is shared by every command that lists it; setRequired returns this, so the
     * chained call marks it optional when the class loads.
     */
    public static Argument OPTIONAL_CONFIRM = new Argument(ArgumentType.CONFIRM).setRequired(false);
    private static final String ANGLE_FORMAT = "<{0}>";
    private static final String SQUARE_FORMAT = "[{0}]";
    @NotNull
    protected final ArgumentType type;
    @NotNull
    protected final String display2;
    protected boolean required = true;

    public Argument(@NotNull ArgumentType type) {
        this(type, type.display);
    }

    public Argument(@NotNull ArgumentType type, @NotNull String display) {
        this.type = type;
        // Lowercasing means the translation keys built from display2 are always lowercase, so
        // "Page" and "page" resolve to the same key.
        this.display2 = TextUtil.toLower(display);
    }

    public Object getDefaultValue() {
        return null;
    }

    protected final String getMessageKey(CommandSender sender) {
        return Language.forSender(sender).translate("command.argument.type." + display2);
    }

    /**
     * Example: display "page" with required false translates "command.argument.optional" and puts
     * the translation of "command.argument.type.page" where "{arg}" stands.
     */
    public String getUsage(CommandSender sender) {
        return Language.forSender(sender).translate("command.argument." + (required ? "required" : "optional")).replace("{arg}", getMessageKey(sender));
    }

    public String getPlainUsage(CommandSender sender) {
        return ChatColor.stripColor(getUsage(sender));
    }

    @NotNull
    public ArgumentType getType() {
        return type;
    }

    @NotNull
    public final List<String> complete(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String word) {
        // Only a null from completeValues, not an empty list, hands completion over to the type.
        List<String> list = completeValues(subCommand, player, word);

        if (list == null) {
            list = type.complete(subCommand, player, args, pos, word);
        }

        // When nothing can be offered, the single entry is the uncolored usage text, so the player
        // still sees what to type.
        return list == null || list.isEmpty() ? Collections.singletonList(getPlainUsage(player)) : list;
    }

    public boolean isRequired() {
        return required;
    }

    @NotNull
    public Argument setRequired(boolean required) {
        this.required = required;
        return this;
    }

    @Nullable
    public final Object parse(@NotNull BaseCommand subCommand, @NotNull CommandSender sender, @NotNull String[] args, @NotNull String input, int pos) throws TaskFailedException {
        try {
            return parse(subCommand, sender instanceof Player ? (Player) sender : null, args, pos, input);
        } catch (TaskFailedException ex) {
            // The error message is sent before the rethrow, so the sender has already been told
            // when the caller sees the exception.
            type.sendError(sender, pos, input, getUsage(sender));
            throw ex;
        }
    }

    @Nullable
    protected List<String> completeValues(@NotNull BaseCommand subCommand, @Nullable Player player, String word) {
        return null;
    }

    protected final Object parse(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String input) throws TaskFailedException {
        try {
            return type.parse(subCommand, player, args, pos, input);
        } catch (IllegalStateException ex) {
            // An IllegalStateException is only logged and yields null rather than a failure; any
            // other exception, such as NumberFormatException or the NullPointerException from a
            // requireNonNull lookup, becomes a TaskFailedException.
            CorePlugin.getInstance().logError("Error at input parsing.", ex);
        } catch (Exception ex) {
            throw new TaskFailedException();
        }

        return null;
    }

}
