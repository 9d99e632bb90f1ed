/*
 * Declares the contract for a configurable message entry. A subclass supplies its label, message
 * type, enabled state, support check by name and platform-aware formatting. It also supplies
 * delivery to the console, to one player, to one player with paging figures, or to a collection of
 * senders. Only the platform-free formatMessage is implemented here, and it defaults to
 * Platform.MINECRAFT.
 */
package me.selsarel.landsdiscordbot.language;

import java.util.Collection;

import me.selsarel.landsdiscordbot.platform.Platform;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseCommand {

    /**
     * Fixed at construction; this class only stores it for subclasses.
     */
    protected final boolean containsPAPI;

    public BaseCommand(boolean containsPAPI) {
        this.containsPAPI = containsPAPI;
    }

    public abstract String getLabel();

    public abstract Language.MessageType getValueMode();

    public abstract boolean isSupported(String name);

    /**
     * Subclasses implement only the overload that takes a platform, and this one forwards to it
     * with MINECRAFT.
     */
    public final String formatMessage(@Nullable String[] placeholders, @Nullable String[] values) {
        return formatMessage(Platform.MINECRAFT, placeholders, values);
    }

    @Nullable
    public abstract Object runConsole(CommandSender sender, String[] placeholders, String[] values);

    public abstract String formatMessage(@NotNull Platform platform, @Nullable String[] placeholders, @Nullable String[] values);

    /**
     * Receives the page, the page size and the total alongside the placeholder arrays; how they
     * are used is up to the subclass.
     */
    @Nullable
    public abstract Object runPlayerPaged(Player player, String[] placeholders, String[] values, int page, int perPage, int total);

    @Nullable
    public abstract Object runPlayer(Player player, String[] placeholders, String[] values);

    @Nullable
    public abstract Object runSenders(Collection<? extends CommandSender> senders, @Nullable String[] placeholders, @Nullable String[] values);

    public abstract boolean isEnabled();
}
