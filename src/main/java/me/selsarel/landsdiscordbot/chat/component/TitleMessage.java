/*
 * Sends a title and subtitle, with an optional action-bar line, to players, or as a single chat
 * line to other senders. resolveParts builds all three strings in one place. It replaces
 * placeholders and, for players, resolves PlaceholderAPI text when containsPAPI is set. runPlayer
 * uses the stored fade timings and passes them to runPlayerPaged, which also accepts timings from
 * the caller. runConsole and runSenders choose the title or the chat form for each recipient.
 */
package me.selsarel.landsdiscordbot.chat.component;

import java.util.Collection;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.platform.Platform;
import me.selsarel.landsdiscordbot.language.BaseCommand;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.placeholder.PlaceholderParser;

public class TitleMessage extends BaseCommand {
    public static final int FADE_IN = 5;
    public static final int STAY = 40;
    public static final int FADE_OUT = 2;
    private final int fadeIn;
    private final int stay;
    private final int fadeOut;
    private final String title;
    private final String subtitle;
    /**
     * Null means no action-bar line is sent.
     */
    @Nullable
    private final String actionbar;

    public TitleMessage(boolean containsPAPI, @NotNull String title, @NotNull String subtitle, @Nullable String actionbar, int in, int stay, int out) {
        super(containsPAPI);

        this.fadeIn = in;
        this.stay = stay;
        this.fadeOut = out;
        this.title = title;
        this.subtitle = subtitle;
        this.actionbar = actionbar;
    }

    @Override
    public @NotNull String getLabel() {
        // Title and subtitle joined by a newline. The action bar is not part of the label and is
        // not checked by isSupported.
        return title + "\n" + subtitle;
    }

    @Override
    public Language.MessageType getValueMode() {
        return Language.MessageType.TITLE;
    }

    @Override
    public boolean isSupported(@NotNull String placeholder) {
        return title.contains(placeholder) || subtitle.contains(placeholder);
    }

    @Override
    public String formatMessage(@NotNull Platform source, @Nullable String[] p, @Nullable String[] v) {
        return StringUtils.replaceEach(getLabel(), p, v);
    }

    @Override
    public @Nullable Object runPlayerPaged(@NotNull Player target, String[] placeholders, String[] input, int in, int stay, int out) {
        if (!isEnabled()) {
            return null;
        }

        String[] parts = resolveParts(target, placeholders, input);
        // The timings come from the caller, not the stored fields, so a caller can override the
        // fades for a single send.
        target.sendTitle(parts[0], parts[1], in, stay, out);

        if (parts[2] != null) {
            target.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(parts[2]));
        }

        return null;
    }

    @Override
    public @Nullable Object runConsole(@NotNull CommandSender target, String[] placeholders, String[] input) {
        // Players get the real title. Any other sender gets one chat line of title, subtitle and,
        // if present, the action bar, separated by spaces.
        if (target instanceof Player) {
            runPlayer((Player) target, placeholders, input);
        } else if (isEnabled()) {
            String[] parts = resolveParts(target, placeholders, input);
            String ac = parts[2];
            target.sendMessage((parts[0] + " " + parts[1]) + (ac == null ? "" : " " + ac));
        }

        return null;
    }

    @Override
    public @Nullable Object runPlayer(@NotNull Player target, String[] placeholders, String[] input) {
        if (isEnabled()) {
            runPlayerPaged(target, placeholders, input, fadeIn, stay, fadeOut);
        }

        return null;
    }

    @Override
    public @Nullable Object runSenders(@NotNull Collection<? extends CommandSender> players, @Nullable String[] p, @Nullable String[] v) {
        if (!isEnabled() || players.isEmpty()) {
            return null;
        }

        // Without PlaceholderAPI the parts are the same for every recipient, so they are resolved
        // once using the first sender.
        if (!containsPAPI) {
            String[] parts = resolveParts(players.iterator().next(), p, v);

            players.forEach(player -> {
                if (player instanceof Player) {
                    ((Player) player).sendTitle(parts[0], parts[1], fadeIn, stay, fadeOut);
                } else {
                    player.sendMessage(parts[0] + " " + parts[1]);
                }
            });

            // The action bar is sent in a second pass. A non-player therefore receives a second
            // line that repeats title and subtitle with the action bar appended.
            if (parts[2] != null) {
                players.forEach(player -> {
                    if (player instanceof Player) {
                        ((Player) player).spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(parts[2]));
                    } else {
                        player.sendMessage(parts[0] + " " + parts[1] + " " + parts[2]);
                    }
                });
            }

        } else {
            players.forEach(player -> runConsole(player, p, v));
        }

        return null;
    }

    @Override
    public boolean isEnabled() {
        // An action bar alone does not enable sending. At least one of title or subtitle must be
        // non-empty.
        return title.length() != 0 || subtitle.length() != 0;
    }

    /**
     * Returns title, subtitle and action bar, in that order. The action bar entry stays null when
     * there is none, because replaceEach returns null for null text.
     */
    private @NotNull String[] resolveParts(@NotNull CommandSender sender, @Nullable String[] p, @Nullable String[] v) {
        String[] parts = new String[3];

        if (p != null) {
            parts[0] = StringUtils.replaceEach(title, p, v);
            parts[1] = StringUtils.replaceEach(subtitle, p, v);
            parts[2] = StringUtils.replaceEach(actionbar, p, v);
        } else {
            parts[0] = title;
            parts[1] = subtitle;
            parts[2] = actionbar;
        }

        if (sender instanceof Player player) {
            PlaceholderParser placeholderParser = CorePlugin.getInstance().getPlaceholderParser();

            for (int i = 0; i < 3; i++) {
                String part = parts[i];
                if (part != null) {
                    parts[i] = containsPAPI ? placeholderParser.resolve(player, part) : part;
                }
            }
        }

        return parts;
    }
}
