/*
 * Turns a configured message string into a tree of chat segments and sends it as rich chat
 * components. The constructor splits the text on [T], [V] and [I] tags into NORMAL, VERBOSE and
 * INGAME segments. It then passes each segment through createComponent, which pulls out hover,
 * run-command and suggest-command tags. The resulting CompositeComponent is kept in root, and
 * every send, build and plain-text call goes through it. Whether a segment shows depends on the
 * platform and, for verbose parts, on the recipient. Placeholder arrays are replaced first, and
 * PlaceholderAPI-style resolution follows only for Player senders and only when containsPAPI is
 * set.
 */
package me.selsarel.landsdiscordbot.chat.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.platform.Platform;
import me.selsarel.landsdiscordbot.language.BaseCommand;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.placeholder.PlaceholderParser;

public class MessageComponent extends BaseCommand {
    /**
     * Each alternative opens with a three-character tag and closes with a four-character one, and
     * the constructor's substring offsets depend on that. The lazy groups stop at the first
     * closing tag, so tags of the same kind cannot nest.
     */
    private static final Pattern COMPONENT_PATTERN = Pattern.compile("(?:\\[T](.+?)\\[/T]|\\[V](.+?)\\[/V]|\\[I](.+?)\\[/I])");
    private static final Pattern HOVER_PATTERN = Pattern.compile("\\[H](.+?)\\[/H]");
    private static final Pattern COMMAND_PATTERN = Pattern.compile("\\[C](.+?)\\[/C]");
    private static final Pattern SUGGEST_PATTERN = Pattern.compile("\\[SC](.+?)\\[/SC]");
    private static final String END_TAG = "[/T]";
    /**
     * Shared stateless root for messages with no visible text, and its send does nothing.
     */
    private static final EmptyComponent EMPTY = new EmptyComponent();
    /**
     * True when the message has any character other than a space, so a message of tabs or newlines
     * still counts as text, and isEnabled returns this value.
     */
    final private boolean hasText;
    private AbstractComponent root;
    /**
     * Set only when the constructor actually adds the language prefix to the message.
     */
    private boolean prefixed;

    /**
     * Builds root once, and all later calls read it without changing it. Tagged parts and the
     * plain text between them become separate components, in message order.
     */
    public MessageComponent(@NotNull Language messages, boolean containsPAPI, @NotNull String message, boolean prefix) {
        super(containsPAPI);

        hasText = !message.replace(" ", "").isEmpty();

        try {
            Matcher part = COMPONENT_PATTERN.matcher(message);
            // groupCount counts the pattern's capturing groups, which is three here, and not the
            // number of matches. So this branch runs for every message, and the plain fallback
            // below is reached only when parsing throws.
            int count = part.groupCount();

            if (count > 0) {
                List<AbstractComponent> cs = new ArrayList<>();

                // The prefix goes in as the first NORMAL child, so it shows on every platform and
                // still passes through hover and command tag parsing.
                if (prefix) {
                    cs.add(createComponent(messages.getPrefix(), ComponentType.NORMAL));
                    prefixed = true;
                }

                // last_end marks where the previous tag ended, and lastAdded holds the previous
                // tag's inner text, which later gaps take their carried colour from.
                int last_end = 0;
                String lastAdded = "";

                while (part.find()) {
                    int start = part.start();
                    String before = message.substring(last_end, start);

                    // Untagged text between tags becomes a NORMAL segment. A gap whose text is
                    // identical to the previous tag's inner text is skipped.
                    if (before.length() != 0 && !before.equals(lastAdded)) {
                        cs.add(createComponent(colorPrefix(lastAdded, before) + before, ComponentType.NORMAL));
                    }

                    int end = part.end();
                    // Cuts off the three-character opening tag and the four-character closing tag.
                    // For example, "[V]hi[/V]" at start 0 and end 9 gives substring(3, 5) = "hi".
                    String part_string = message.substring(start + 3, end - 4);
                    ComponentType type;

                    // The letter after '[' picks the type. 'T' falls to the default and stays
                    // NORMAL.
                    switch (message.charAt(start + 1)) {
                        case 'I':
                            type = ComponentType.INGAME;
                            break;
                        case 'V':
                            type = ComponentType.VERBOSE;
                            break;
                        default:
                            type = ComponentType.NORMAL;
                    }

                    cs.add(createComponent(colorPrefix(lastAdded, part_string) + part_string, type));

                    lastAdded = part_string;
                    last_end = end;
                }

                String last = message.substring(last_end);

                // Trailing text after the last tag is kept, unless it ends with "[/T]" left over
                // from an unmatched tag.
                if (last.length() != 0 && !last.endsWith(END_TAG)) {
                    cs.add(createComponent(colorPrefix(lastAdded, last) + last, ComponentType.NORMAL));
                }

                root = new CompositeComponent(cs.toArray(new AbstractComponent[0]));
                return;
            }

        } catch (Throwable e) {
            // On any parse error the message is still built through the plain fallback below, so a
            // bad template logs an error but is not lost.
            CorePlugin.logError("Failed to parse message context: " + message, e);
        }

        // The fallback uses a single PlainComponent, so hover and command tags are not parsed here
        // and stay in the text as written.
        if (hasText) {
            message = message.replaceAll("(?i)\\[newline]", "\n");

            if (prefix) {
                message = messages.getPrefix() + message;
                prefixed = true;
            }

            root = new PlainComponent(message, ComponentType.NORMAL);
        } else {
            root = EMPTY;
        }
    }

    /**
     * Carries the colour of earlier text into the next segment. For example, before "§aHi" and now
     * "there" gives "§a", but now "§cthere" gives "" because it sets its own colour. Text shorter
     * than two characters always inherits.
     */
    public static @NotNull String colorPrefix(@NotNull String before, @NotNull String now) {
        if (now.length() >= 2 && ChatColor.getLastColors(now).length() != 0) { // the new text sets its own color
            return "";
        }

        return ChatColor.getLastColors(before);
    }

    private static @NotNull String stripColors(@NotNull String in) {
        return ChatColor.stripColor(in);
    }

    private static boolean canSeeVerbose(@NotNull CommandSender sender) {
        CorePlugin pluginController = CorePlugin.getInstance();
        // Verbose segments are visible to everyone when the config flag is on. Otherwise the
        // sender needs the plugin's permission prefix plus ".admin.verbose".
        return pluginController.getConfiguration().parseBoolean("general.verbose") || sender.hasPermission(pluginController.getPermPrefix() + ".admin.verbose");
    }

    @Override
    public @NotNull String getLabel() {
        // Uses the Minecraft view with no recipient, so VERBOSE and INGAME parts are included and
        // only the parts of segments that are removed during parsing are left out.
        return getPlainText(Platform.MINECRAFT);
    }

    public String getPlainText(@NotNull Platform source) {
        return root.getPlainText(source);
    }

    @Override
    public Language.MessageType getValueMode() {
        return Language.MessageType.CHAT;
    }

    @Override
    public boolean isSupported(@NotNull String placeholder) {
        // Checks the Minecraft plain text, which includes the prefix and verbose segments, so a
        // placeholder used only there still counts as supported.
        return root.getPlainText().contains(placeholder);
    }

    public final boolean isPrefixed() {
        return prefixed;
    }

    @Override
    public String formatMessage(@NotNull Platform source, @Nullable String[] p, @Nullable String[] v) {
        // Placeholder replacement only, with no colour parsing and no PlaceholderAPI resolution,
        // done on the plain text visible for the given platform.
        return StringUtils.replaceEach(getPlainText(source), p, v);
    }

    @Override
    public @Nullable Object runPlayerPaged(@NotNull Player target, String[] placeholders, String[] input, int in, int stay, int out) {
        // The fade timings are ignored, because a chat message has no title timing.
        runPlayer(target, placeholders, input);
        return null;
    }

    @Override
    public @Nullable Object runPlayer(@NotNull Player target, String[] placeholders, String[] input) {
        if (isEnabled()) {
            root.send(target, null, placeholders, input, containsPAPI);
        }

        return null;
    }

    @Override
    public @Nullable Object runConsole(@NotNull CommandSender target, String[] placeholders, String[] input) {
        if (isEnabled()) {
            root.send(target, null, placeholders, input, containsPAPI);
        }

        return null;
    }

    /**
     * The extra prefix is added before the root's own content as legacy text. Composite roots
     * append it with no format retention, so its colours do not bleed into the first child.
     */
    public void sendWithPrefix(@NotNull CommandSender target, @NotNull String prefix, @Nullable String[] p, @Nullable String[] v) {
        if (isEnabled()) {
            root.send(target, prefix, p, v, containsPAPI);
        }
    }

    @Override
    public @Nullable Object runSenders(@NotNull Collection<? extends CommandSender> players, @Nullable String[] p, @Nullable String[] v) {
        if (!isEnabled() || players.isEmpty()) {
            return null;
        }

        // Without PlaceholderAPI the components are built once, with the first sender deciding
        // verbose visibility, and that same array goes to every recipient.
        if (!containsPAPI) {
            BaseComponent[] component = root.build(Platform.MINECRAFT, players.iterator().next(), null, p, v, false);
            players.forEach(player1 -> player1.spigot().sendMessage(component));
        } else {
            // With PlaceholderAPI, text depends on each player, so every recipient gets its own
            // build.
            for (CommandSender player : players) {
                runConsole(player, p, v);
            }
        }

        return null;
    }

    @Override
    public boolean isEnabled() {
        return hasText;
    }

    /**
     * Takes one segment and returns an InteractiveComponent when it has a hover, command or
     * suggest tag, and a PlainComponent otherwise.
     */
    private @NotNull AbstractComponent createComponent(@NotNull String part_string, @NotNull ComponentType type) {
        String hover_string = null;
        String cmd_string = null;
        boolean execute = true;

        // Only the first match of each tag kind is used for its value, but replaceAll removes
        // every occurrence of that tag from the visible text. Because suggest is checked last, an
        // [SC] tag overrides an earlier [C] tag.
        for (Pattern pattern : new Pattern[]{HOVER_PATTERN, COMMAND_PATTERN, SUGGEST_PATTERN}) {
            Matcher match = pattern.matcher(part_string);

            if (match.find()) {
                if (pattern.equals(SUGGEST_PATTERN)) {
                    // "[SC]" is four characters and "[/SC]" is five. The leading slash is added
                    // and colour codes are stripped, so the click sends a bare command.
                    cmd_string = "/" + stripColors(part_string.substring(match.start() + 4, match.end() - 5));
                    execute = false;
                } else if (pattern.equals(COMMAND_PATTERN)) {
                    cmd_string = "/" + stripColors(part_string.substring(match.start() + 3, match.end() - 4));
                } else {
                    // Hover text keeps its colours and turns [newline] into a line break, matched
                    // in any case.
                    hover_string = part_string.substring(match.start() + 3, match.end() - 4).replaceAll("(?i)\\[newline]", "\n");
                }

                // Pattern.pattern() is reused as a replaceAll regex, which works because these
                // patterns contain no replacement-sensitive syntax in the input position.
                part_string = part_string.replaceAll(pattern.pattern(), "");
            }
        }

        part_string = part_string.replaceAll("(?i)\\[newline]", "\n");
        return hover_string == null && cmd_string == null ? new PlainComponent(part_string, type) : new InteractiveComponent(part_string, hover_string, cmd_string, execute, type);
    }

    /**
     * NORMAL shows everywhere, VERBOSE only in Minecraft to allowed recipients, and INGAME only in
     * Minecraft.
     */
    public enum ComponentType {
        NORMAL, VERBOSE, INGAME
    }

    /**
     * Root node that joins its children in order. It reports the default NORMAL type, so the
     * composite itself is visible on every platform.
     */
    private static class CompositeComponent extends AbstractComponent {
        protected final AbstractComponent[] children;

        public CompositeComponent(@NotNull AbstractComponent[] components) {
            this.children = components;
        }

        @Override
        public BaseComponent[] build(@NotNull Platform source, @NotNull CommandSender sender, @Nullable String prefix, @Nullable String[] p, @Nullable String[] v, boolean containsPAPI) {
            // The prefix is applied only here. Children are always built with a null prefix so it
            // appears once.
            ComponentBuilder builder = prefix != null ? new ComponentBuilder().append(TextComponent.fromLegacyText(prefix), ComponentBuilder.FormatRetention.NONE) : new ComponentBuilder();

            for (AbstractComponent component : children) {
                // Visibility is checked per child against the real sender, so verbose parts drop
                // out for recipients who are not allowed to see them.
                if (component.isVisibleTo(source, sender)) {
                    builder.append(component.build(source, sender, null, p, v, containsPAPI), ComponentBuilder.FormatRetention.NONE);
                }
            }

            return builder.create();
        }

        @Override
        public @NotNull String getPlainText(@NotNull Platform source) {
            StringBuilder builder = new StringBuilder();

            for (AbstractComponent component : children) {
                // A null recipient makes VERBOSE children count as visible in Minecraft plain
                // text.
                if (component.isVisibleTo(source, null)) {
                    builder.append(component.getPlainText(source));
                }
            }

            return builder.toString();
        }

        @Override
        protected void send(CommandSender sender, @Nullable String prefix, @Nullable String[] p, @Nullable String[] v, boolean containsPAPI) {
            sender.spigot().sendMessage(build(Platform.MINECRAFT, sender, prefix, p, v, containsPAPI));
        }
    }

    /**
     * A segment with an optional hover and an optional click. The click either runs the command or
     * suggests it, depending on execute.
     */
    private static class InteractiveComponent extends StyledComponent {
        protected final String text;
        protected final String hover;
        protected final String command;
        protected final boolean execute;

        public InteractiveComponent(@NotNull String text, @Nullable String hover, @Nullable String cmd, boolean execute, @NotNull ComponentType type) {
            super(type);

            this.text = text;
            this.hover = hover;
            this.command = cmd;
            this.execute = execute;
        }

        @Override
        public BaseComponent[] build(@NotNull Platform source, @NotNull CommandSender sender, @Nullable String prefix, @Nullable String[] p, @Nullable String[] v, boolean containsPAPI) {
            String text;
            String hover;

            // When p is non-null, a null hover stays null through StringUtils.replaceEach, so the
            // hover check below still works.
            if (p != null) {
                text = StringUtils.replaceEach(this.text, p, v);
                hover = StringUtils.replaceEach(this.hover, p, v);
            } else {
                text = this.text;
                hover = this.hover;
            }

            PlaceholderParser placeholderParser = CorePlugin.getInstance().getPlaceholderParser();
            BaseComponent[] baseComponent;

            // Hover, click and PlaceholderAPI resolution apply only to players. Other senders get
            // the replaced text alone.
            if (sender instanceof Player player) {
                // Legacy colour codes are parsed, and text with no colour code shows as gray.
                baseComponent = TextComponent.fromLegacyText(containsPAPI ? placeholderParser.resolve(player, text) : text, net.md_5.bungee.api.ChatColor.GRAY);

                if (hover != null) {
                    try {
                        hover = containsPAPI ? placeholderParser.resolve(player, hover) : hover;
                        HoverEvent hoverEvent;

                        // Newer chat APIs take Text content, and if that constructor is missing
                        // the component-array form is used instead.
                        try {
                            hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(new ComponentBuilder(hover).create()));
                        } catch (NoSuchMethodError e) {
                            hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(hover).create());
                        }

                        for (BaseComponent component : baseComponent) {
                            component.setHoverEvent(hoverEvent);
                        }

                    } catch (NoSuchMethodError e) {
                        CorePlugin.logWarning("Your server version is not compatible with chat hovers and clickable texts. Please remove all hovers and clickable texts or update to latest server version: " + e.getMessage());
                    } catch (Throwable e) {
                        CorePlugin.logError("Failed to parse text.", e);
                    }
                }

                if (command != null) {
                    try {
                        String cmd_set;

                        // Colour codes are stripped from v in place, so the caller's array, and
                        // any later sibling component built in the same pass, receive uncoloured
                        // values.
                        if (v != null) {
                            for (int i = 0; i < v.length; i++) {
                                v[i] = stripColors(v[i]);
                            }

                            cmd_set = StringUtils.replaceEach(this.command, p, v);
                        } else {
                            cmd_set = this.command;
                        }

                        if (containsPAPI) {
                            cmd_set = placeholderParser.resolve(player, cmd_set);
                        }

                        // The same ClickEvent is attached to every component parsed from the text,
                        // so the whole segment is clickable.
                        ClickEvent clickEvent = new ClickEvent(execute ? ClickEvent.Action.RUN_COMMAND : ClickEvent.Action.SUGGEST_COMMAND, cmd_set);

                        for (BaseComponent component : baseComponent) {
                            component.setClickEvent(clickEvent);
                        }

                    } catch (NoSuchMethodError e) {
                        CorePlugin.logWarning("Your server version is not compatible with chat hovers and clickable texts. Please remove all hovers and clickable texts or update to latest server version: " + e.getMessage());
                    }
                }
            } else {
                baseComponent = TextComponent.fromLegacyText(text, net.md_5.bungee.api.ChatColor.GRAY);
            }

            return baseComponent;
        }

        @Override
        public @NotNull String getPlainText(@NotNull Platform source) {
            return isVisibleTo(source, null) ? text : "";
        }

        @Override
        protected void send(CommandSender sender, @Nullable String prefix, @Nullable String[] p, @Nullable String[] v, boolean containsPAPI) {
            sender.spigot().sendMessage(build(Platform.MINECRAFT, sender, prefix, p, v, containsPAPI));
        }
    }

    /**
     * Adds a fixed segment type to a component, and isVisibleTo reads it through getType.
     */
    public static abstract class StyledComponent extends AbstractComponent {
        protected final ComponentType type;

        public StyledComponent(@NotNull ComponentType type) {
            this.type = type;
        }

        @Override
        @NotNull
        public final ComponentType getType() {
            return type;
        }
    }

    /**
     * Base of the segment tree. build returns components, send delivers them to one sender, and
     * getPlainText gives unformatted text for a platform.
     */
    public static abstract class AbstractComponent {
        /**
         * In Minecraft only VERBOSE can be hidden, and only when a recipient is known and fails
         * canSeeVerbose. On any other platform only NORMAL parts show.
         */
        public final boolean isVisibleTo(@NotNull Platform environment, @Nullable CommandSender recipient) {
            if (environment == Platform.MINECRAFT) {
                return getType() != ComponentType.VERBOSE || recipient == null || canSeeVerbose(recipient);
            } else {
                return getType() == ComponentType.NORMAL;
            }
        }

        @NotNull
        public ComponentType getType() {
            return ComponentType.NORMAL;
        }

        protected abstract BaseComponent[] build(@NotNull Platform source, @NotNull CommandSender sender, @Nullable String prefix, @Nullable String[] p, @Nullable String[] v, boolean containsPAPI);

        /**
         * Plain text as Minecraft would show it to an unknown recipient.
         */
        protected final @NotNull String getPlainText() {
            return getPlainText(Platform.MINECRAFT);
        }

        protected abstract @NotNull String getPlainText(@NotNull Platform source);

        protected abstract void send(CommandSender sender, @Nullable String prefix, @Nullable String[] p, @Nullable String[] v, boolean containsPAPI);
    }

    private static class EmptyComponent extends AbstractComponent {
        @Override
        protected BaseComponent[] build(@NotNull Platform source, @NotNull CommandSender sender, @Nullable String prefix, @Nullable String[] p, @Nullable String[] v, boolean containsPAPI) {
            return new BaseComponent[0];
        }

        @Override
        protected @NotNull String getPlainText(@NotNull Platform source) {
            return "";
        }

        @Override
        protected void send(CommandSender sender, @Nullable String prefix, @Nullable String[] p, @Nullable String[] v, boolean containsPAPI) {
        }
    }

    /**
     * A segment of text with no hover or click. Placeholders are replaced and, for players with
     * containsPAPI, resolved before legacy colour parsing.
     */
    public static class PlainComponent extends StyledComponent {
        private final String text;

        public PlainComponent(@NotNull String text, @NotNull ComponentType type) {
            super(type);

            this.text = text;
        }

        @Override
        protected BaseComponent[] build(@NotNull Platform source, @NotNull CommandSender sender, @Nullable String prefix, @Nullable String[] p, @Nullable String[] v, boolean containsPAPI) {
            // StringUtils.replaceEach returns the text unchanged when p or v is null or empty.
            String text = StringUtils.replaceEach(this.text, p, v);

            if (containsPAPI && sender instanceof Player) {
                text = CorePlugin.getInstance().getPlaceholderParser().resolve((Player) sender, text);
            }

            // The prefix is joined as raw text before parsing, so its trailing colour carries into
            // this text.
            return TextComponent.fromLegacyText((prefix != null ? prefix : "") + text);
        }

        @Override
        protected @NotNull String getPlainText(@NotNull Platform source) {
            return isVisibleTo(source, null) ? text : "";
        }

        @Override
        protected void send(CommandSender sender, @Nullable String prefix, @Nullable String[] p, @Nullable String[] v, boolean containsPAPI) {
            sender.spigot().sendMessage(build(Platform.MINECRAFT, sender, prefix, p, v, containsPAPI));
        }
    }
}
