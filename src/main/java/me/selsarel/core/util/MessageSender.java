/*
 * Static helpers that post to Discord through JDA: mention replies, embeds with optional component
 * rows, and direct messages that fall back to a channel. Each send is queued asynchronously, so
 * these methods return before Discord answers. Where a mention comes before an embed, the embed is
 * sent in the mention's success callback, which keeps the two messages in order.
 */
package me.selsarel.core.util;

import java.awt.Color;
import java.util.function.Consumer;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.interactions.components.ActionRow;

import org.jetbrains.annotations.Nullable;

public class MessageSender {

    public static void replyMention(Message message, String reply) {
        // Builds raw mention syntax from the author's id: id 42 gives "<@42>, " followed by the
        // reply.
        message.getChannel().sendMessage("<@" + message.getAuthor().getId() + ">, " + reply).queue();
    }

    public static void replyEmbed(Message message, EmbedBuilder embed) {
        message.getChannel().sendMessageEmbeds(embed.build()).queue();
    }

    public static void sendMention(TextChannel channel, Member member, String message) {
        channel.sendMessage("<@" + member.getId() + ">, " + message).queue();
    }

    /**
     * Calling with no rows passes an empty varargs array, not null, so only an explicit null takes
     * the first branch.
     */
    public static void sendEmbed(TextChannel channel, EmbedBuilder builder, @Nullable ActionRow... actionRows) {
        if (actionRows == null) {
            channel.sendMessageEmbeds(builder.build()).queue();
        } else {
            channel.sendMessageEmbeds(builder.build())
                    .setComponents(actionRows)
                    .queue();
        }
    }

    /**
     * Opens the user's private channel and sends the embed there. If either step fails and a
     * fallback channel is given, it mentions the user there and then posts the embed. With no
     * fallback, a failure is dropped.
     */
    public static void sendPrivateEmbedOrFallback(User user, MessageEmbed embed, @Nullable TextChannel alternative) {
        user.openPrivateChannel().submit().thenCompose(channel -> channel.sendMessageEmbeds(embed).submit())
                .whenComplete((message, error) -> {
                    if ((error != null) && (alternative != null)) {
                        alternative.sendMessage(user.getAsMention()).queue(r ->
                                alternative.sendMessageEmbeds(embed).queue());
                    }
                });
    }

    /**
     * Works like sendPrivateEmbedOrFallback, then calls run. After a fallback send, run gets the
     * fallback embed message. It gets null when the private send succeeds, or when it fails and
     * there is no fallback channel.
     */
    public static void sendPrivateEmbedThen(User user, MessageEmbed embed, @Nullable TextChannel alternative, Consumer<Message> run) {
        user.openPrivateChannel().submit().thenCompose(channel -> channel.sendMessageEmbeds(embed).submit())
                .whenComplete((message, error) -> {
                    if ((error != null) && (alternative != null)) {
                        alternative.sendMessage(user.getAsMention()).queue(r ->
                                alternative.sendMessageEmbeds(embed).queue(run));
                    } else {
                        run.accept(null);
                    }
                });
    }

    /**
     * Sends a bare mention and posts the embed only in its success callback, so the embed never
     * goes out if the mention fails.
     */
    public static void sendMentionEmbed(TextChannel channel, Member member, EmbedBuilder builder, @Nullable ActionRow... actionRows) {
        channel.sendMessage("<@" + member.getId() + ">").queue(message -> {
            if (actionRows == null) {
                channel.sendMessageEmbeds(builder.build()).queue();
            } else {
                channel.sendMessageEmbeds(builder.build())
                        .setComponents(actionRows)
                        .queue();
            }
        });
    }

    public static void sendMissingPermission(Message message) {
        EmbedBuilder embedBuilder = new EmbedBuilder().setColor(Color.RED);
        embedBuilder.setTitle("Missing Permission");
        // An empty field name, so only the text shows as the field value.
        embedBuilder.addField("", "You're not allowed to do that.", false);
        message.getChannel().sendMessageEmbeds(embedBuilder.build()).queue();
    }
}
