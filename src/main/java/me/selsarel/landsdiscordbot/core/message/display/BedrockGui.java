/*
 * Shows a message in the player's action bar. Placeholders in the text are replaced from parallel
 * arrays, and for players the text also goes through the plugin's placeholder parser. Senders that
 * are not players get the same text as an ordinary chat message. An empty message disables every
 * send method. When containsPAPI is false, runSenders builds the text once and shares it;
 * otherwise each recipient gets text built for them through runConsole.
 */
package me.selsarel.landsdiscordbot.core.message.display;

import java.util.Collection;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.language.BaseCommand;
import me.selsarel.landsdiscordbot.language.Language.MessageType;
import me.selsarel.landsdiscordbot.platform.Platform;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BedrockGui extends BaseCommand {

    private final String message;

    public BedrockGui(boolean containsPAPI, String message) {
        super(containsPAPI);
        this.message = message;
    }

    @Override
    public String getLabel() {
        return message;
    }

    @Override
    public MessageType getValueMode() {
        return MessageType.ACTIONBAR;
    }

    @Override
    public boolean isSupported(String placeholder) {
        return this.message.contains(placeholder);
    }

    @Override
    public String formatMessage(@NotNull Platform source, @Nullable String[] p, @Nullable String[] v) {
        return StringUtils.replaceEach(this.message, p, v);
    }

    @Override
    public Object runConsole(CommandSender target, String[] placeholders, String[] input) {
        if (target instanceof Player) {
            runPlayer((Player) target, placeholders, input);
        } else if (isEnabled()) {
            target.sendMessage(buildText(target, placeholders, input));
        }

        return null;
    }

    @Override
    public Object runPlayerPaged(Player target, String[] placeholders, String[] input, int in, int stay, int out) {
        if (isEnabled()) {
            runPlayer(target, placeholders, input);
        }

        return null;
    }

    @Override
    public Object runPlayer(Player target, String[] placeholders, String[] input) {
        if (isEnabled()) {
            target.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(buildText(target, placeholders, input)));
        }

        return null;
    }

    @Override
    public Object runSenders(Collection<? extends CommandSender> players, @Nullable String[] p, @Nullable String[] v) {
        if (isEnabled() && !players.isEmpty()) {

            // Without containsPAPI the text is built once from the first recipient and the same
            // component goes to all of them. If that first recipient is a player, the text they
            // resolve through the parser is what everyone sees.
            if (!containsPAPI) {
                TextComponent send = new TextComponent(buildText(players.iterator().next(), p, v));

                players.forEach(player -> {
                    if (player instanceof Player pp) {
                        // Players get the component in the action bar, sent with
                        // PlayerCacheManager.SERVER_UUID as the sender id. Other senders get it as
                        // a normal message.
                        pp.spigot().sendMessage(ChatMessageType.ACTION_BAR, PlayerCacheManager.SERVER_UUID, send);
                    } else {
                        player.spigot().sendMessage(send);
                    }
                });
            } else {
                // With containsPAPI each recipient gets text resolved for them, and runConsole
                // routes players to the action bar.
                players.forEach(player -> {
                    runConsole(player, p, v);
                });
            }

            return null;
        } else {
            return null;
        }
    }

    @Override
    public boolean isEnabled() {
        // An empty message means disabled, and every send path checks this before sending
        // anything.
        return message.length() != 0;
    }

    private String buildText(CommandSender sender, String[] p, String[] v) {
        // A null p skips substitution. With message "Balance: %amt%", p {"%amt%"} and v {"5"},
        // replaceEach gives "Balance: 5".
        String text = p == null ? message : StringUtils.replaceEach(message, p, v);
        if (sender instanceof Player) {
            // Only players go through the placeholder parser, because resolveRaw needs a Player.
            text = CorePlugin.getInstance().getPlaceholderParser().resolveRaw(((Player) sender), text);
        }

        return text;
    }
}
