/*
 * Sends a localized message to a guild channel, prefixed with a mention of the receiving user.
 * Overloads without placeholders pass null arrays, and the message overloads reply in the original
 * message's channel to its author.
 */
package me.selsarel.landsdiscordbot.message;

import java.util.Objects;

import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.platform.Platform;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.middleman.GuildMessageChannel;

public class MessageUtil {

    public static void send(Message message, String key) {
        send(message, key, null, null);
    }

    public static void send(Message message, String key, String[] ph, String[] v) {
        send(message.getChannel().asGuildMessageChannel(), message.getAuthor(), key, ph, v);
    }

    public static void send(GuildMessageChannel channel, User receiver, String key) {
        send(channel, receiver, key, null, null);
    }

    public static void send(GuildMessageChannel channel, User receiver, String key, String[] ph, String[] v) {
        // Objects.requireNonNull throws NullPointerException when the key has no message in the
        // default language, instead of sending text.
        channel.sendMessage("<@" + receiver.getId() + ">, " + Objects.requireNonNull(Language.getDefaultInstance().getMessage(key)).formatMessage(Platform.DISCORD, ph, v)).queue();
    }
}
