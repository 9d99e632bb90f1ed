/*
 * Defines the argument kinds a command can take, each a shared constant built from an anonymous
 * subclass that supplies tab completion and parsing of one raw word. A parse signals bad input by
 * throwing, often a NumberFormatException, IllegalArgumentException or the NullPointerException
 * from requireNonNull on a failed lookup, which Argument converts into TaskFailedException. A
 * completion returning null lets Argument show the usage text instead. The display string names
 * the kind and, by default, builds the message key that sendError uses to report the failing
 * position, the input and the expected usage.
 */
package me.selsarel.landsdiscordbot.command.argument;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import me.selsarel.landsdiscordbot.core.command.base.BaseCommand;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.service.error.task.TaskFailedException;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ArgumentType {

    /**
     * Completes nothing and never fails; spaces are stripped, so "a b" parses as "ab".
     */
    public static ArgumentType TEXT = new ArgumentType("text") {
        @Nullable
        @Override
        public List<String> complete(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String word) {
            return null;
        }

        @Override
        public Object parse(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String input) {
            return input.replace(" ", "");
        }
    };

    /**
     * The explicit key equals the one the single-argument constructor would derive from "number".
     */
    public static ArgumentType NUMBER = new ArgumentType("number",
            "general.input.number") {

        @Override
        public Object parse(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String input) {
            // Non-integers and values beyond the int range throw NumberFormatException, which
            // Argument reports as a failure.
            return Integer.parseInt(input);
        }

        @Override
        @Nullable
        public List<String> complete(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String word) {
            return null;
        }
    };


    /**
     * Shares the "number" display, and so the same usage text and message key, with NUMBER and
     * DOUBLE.
     */
    public static ArgumentType LONG = new ArgumentType("number") {

        @Override
        public Object parse(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String input) {
            return Long.parseLong(input);
        }

        @Override
        @Nullable
        public List<String> complete(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String word) {
            return null;
        }
    };

    public static ArgumentType DOUBLE = new ArgumentType("number") {

        @Override
        public Object parse(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String input) {
            // Double.parseDouble also accepts forms such as "1e3" or "NaN", so these pass as
            // numbers.
            return Double.parseDouble(input);
        }

        @Override
        @Nullable
        public List<String> complete(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String word) {
            return null;
        }
    };

    public static ArgumentType BOOLEAN = new ArgumentType("boolean") {

        @Override
        public Object parse(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String input) {
            // Never fails: any input other than "true", ignoring case, parses as false.
            return Boolean.parseBoolean(input);
        }

        @Override
        @Nullable
        public List<String> complete(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String word) {
            return BaseCommand.completeFromArray(word, "true", "false");
        }
    };

    public static ArgumentType TIME = new ArgumentType("time") {
        @Override
        @Nullable
        public List<String> complete(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String word) {
            return BaseCommand.completeFromArray(word, "1d", "1h", "1m", "1s");
        }

        @Override
        public Object parse(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String input) throws TaskFailedException {
            // a trailing d/h/m/s unit is converted to seconds
            if (input.length() > 1 && !Character.isDigit(input.charAt(input.length() - 1))) {
                // The suffix is lowercased, so "2H" works the same as "2h".
                char appendix = TextUtil.toLower(input).charAt(input.length() - 1);
                long time;

                try {
                    // Everything before the suffix must be a whole number; a leading minus is
                    // accepted, so "-1d" gives -86400.
                    time = Long.parseLong(input.substring(0, input.length() - 1));
                } catch (NumberFormatException ex) {
                    throw new TaskFailedException();
                }

                switch (appendix) {
                    case 'd':
                        // Example: "2d" gives 172800 seconds; TimeUnit clamps to Long.MAX_VALUE
                        // instead of overflowing on huge counts.
                        return TimeUnit.DAYS.toSeconds(time);
                    case 'h':
                        return TimeUnit.HOURS.toSeconds(time);
                    case 'm':
                        return TimeUnit.MINUTES.toSeconds(time);
                    case 's':
                        return time;
                }

                // Reached for a non-digit suffix other than d, h, m or s, such as "5x".
                throw new TaskFailedException();
            }

            long time;

            try {
                // Input with no suffix is taken as seconds, so "90" gives 90; a single letter like
                // "h" also lands here and fails because length 1 skips the suffix branch.
                time = Long.parseLong(input);
            } catch (NumberFormatException ex) {
                throw new TaskFailedException();
            }

            return time;
        }
    };

    public static ArgumentType PLAYER = new ArgumentType("player",
            "general.input.player") {

        @Override
        @Nullable
        public List<String> complete(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String word) {
            return BaseCommand.completePlayerNames(word, player);
        }

        @Override
        public Object parse(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String input) {
            // A name not found by the cache gives null, and requireNonNull turns that into a parse
            // failure.
            return Objects.requireNonNull(CorePlugin.getInstance().getPlayerDataCache().findByName(input, false));
        }

    };

    /**
     * Uses the "player" display but its own message key, so its error text can differ from
     * PLAYER's.
     */
    public static ArgumentType OFFLINE_PLAYER = new ArgumentType("player",
            "general.input.offline") {

        @Override
        @Nullable
        public List<String> complete(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String word) {
            return BaseCommand.completePlayerNames(word, player);
        }

        @Override
        public Object parse(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String input) {
            // Players absent from the server's offline-player cache yield null and so fail to
            // parse.
            return Objects.requireNonNull(Bukkit.getOfflinePlayerIfCached(input));
        }

    };

    public static ArgumentType ENTITY_TYPE = new ArgumentType("entity-type") {
        @Override
        @Nullable
        public List<String> complete(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String word) {
            // Suggestions are the constants' toString text, checked against the typed word by
            // completeFrom.
            return BaseCommand.completeFrom(word,
                    Arrays.stream(EntityType.values()).map(Enum::toString)
                            .collect(Collectors.toList()));
        }

        @Override
        public Object parse(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String input) {
            // Uppercasing lets "zombie" match ZOMBIE; unknown names make valueOf throw
            // IllegalArgumentException.
            return EntityType.valueOf(TextUtil.toUpper(input));
        }
    };

    public static ArgumentType COMMAND = new ArgumentType("cmd") {

        @Override
        @Nullable
        public List<String> complete(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String word) {
            // Only subcommands that filterCommands keeps for this player are suggested.
            return BaseCommand.completeFrom(word, BaseCommand.filterCommands(player, subCommand.getSubCommands())
                    .map(BaseCommand::getName).collect(Collectors.toList()));
        }

        @Override
        public Object parse(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String input) {
            // Unknown subcommand names give null and fail through requireNonNull.
            return Objects.requireNonNull(subCommand.getSubCommand(input));
        }

    };

    public static ArgumentType CONFIRM = new ArgumentType("confirm") {
        @Override
        @Nullable
        public List<String> complete(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String word) {
            return BaseCommand.completeFromArray(word, "confirm");
        }

        @Override
        public Object parse(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String input) {
            // Never fails: true only for "confirm" in any case, false for any other word.
            return input.equalsIgnoreCase("confirm");
        }
    };

    public static ArgumentType WORLD = new ArgumentType("world",
            "general.input.world") {

        @Override
        @Nullable
        public List<String> complete(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String word) {
            return BaseCommand.completeFrom(word, Bukkit.getWorlds().stream().map(WorldInfo::getName).collect(Collectors.toList()));
        }

        @Override
        public Object parse(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String input) {
            // A world name the server does not know yields null and fails.
            return Objects.requireNonNull(Bukkit.getWorld(input));
        }

    };

    public final String display;

    @Nullable
    protected final String messageKey;

    public ArgumentType(String display) {
        // Example: display "world" alone would give the key "general.input.world".
        this(display, "general.input." + display);
    }

    public ArgumentType(String display, @Nullable String messageKey) {
        this.display = display;
        this.messageKey = messageKey;
    }

    @Nullable
    public abstract List<String> complete(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String word);

    public abstract Object parse(@NotNull BaseCommand subCommand, @Nullable Player player, @NotNull String[] args, int pos, @NotNull String input) throws TaskFailedException;

    /**
     * The position is shown one-based, so the first argument (pos 0) is reported as 1; nothing is
     * sent when the key is null, which the two-argument constructor or an override of
     * getMessageKey allows.
     */
    public void sendError(@NotNull CommandSender sender, int pos, String input, String expected) {
        String key = getMessageKey(sender);

        if (key != null) {
            CorePlugin.getInstance().getPlayerCacheManager().getPlayerData(sender)
                    .sendMessage(key, new String[]{"{pos}", "{input}", "{expected}"}, new String[]{String.valueOf(pos + 1), input, expected});
        }
    }

    @Nullable
    protected String getMessageKey(@NotNull CommandSender sender) {
        return messageKey;
    }

}
