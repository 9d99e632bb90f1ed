/*
 * Bridges Discord gateway events to the plugin's land channels and land chat. A deleted channel
 * clears the matching slot of its managed channel. A member who joins and has a linked player is
 * granted land channel access once that offline player loads. Text channel messages from linked
 * users are forwarded to the land bound to that channel. The ready event triggers the plugin load.
 * Every handler reaches shared state through LandsDiscordBot.getPlugin().
 */
package me.selsarel.landsdiscordbot.base.listener;

import java.util.UUID;
import java.util.logging.Level;

import javax.annotation.Nonnull;

import me.selsarel.lands.api.events.LandChatEvent;
import me.selsarel.lands.api.memberholder.MemberHolder;
import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.discord.ManagedChannel;
import me.selsarel.landsdiscordbot.message.MessageUtil;
import me.selsarel.landsdiscordbot.core.CorePlugin;

import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.MessageType;
import net.dv8tion.jda.api.entities.channel.ChannelType;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.entities.channel.concrete.VoiceChannel;
import net.dv8tion.jda.api.entities.channel.middleman.GuildChannel;
import net.dv8tion.jda.api.events.channel.ChannelDeleteEvent;
import net.dv8tion.jda.api.events.guild.member.GuildMemberJoinEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.events.session.ReadyEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

import org.jetbrains.annotations.NotNull;

public class DiscordListener extends ListenerAdapter {

    @Override
    public void onChannelDelete(@NotNull ChannelDeleteEvent e) {
        // Private channels have no managed counterpart, and the cast to GuildChannel below depends
        // on this check.
        if (!e.isFromGuild()) {
            return;
        }

        GuildChannel c = (GuildChannel) e.getChannel();
        ManagedChannel channel = LandsDiscordBot.getPlugin().getChannelsManager().findChannel(c);

        if (channel == null) {
            return;
        }

        // A voice channel clears only the voice slot; any other channel type clears the text slot.
        if (c instanceof VoiceChannel) {
            channel.setVoiceChannel(null);
        } else {
            channel.setTextChannel(null);
        }
    }

    @Override
    public void onGuildMemberJoin(@NotNull GuildMemberJoinEvent e) {
        // A null UUID means the Discord account isn't linked to a player, so nothing is granted.
        UUID uuid = LandsDiscordBot.getPlugin().getLinkmanager().getUID(e.getMember().getIdLong());

        if (uuid == null) {
            return;
        }

        LandsDiscordBot landsDiscordBot = LandsDiscordBot.getPlugin();
        // Player data is loaded asynchronously, so grantLandAccess runs later on whatever thread
        // completes the future.
        landsDiscordBot.getLands().getOfflineLandPlayer(uuid).thenAccept(offlinePlayer -> landsDiscordBot.getChannelsManager().grantLandAccess(offlinePlayer));
    }

    @Override
    public void onMessageReceived(MessageReceivedEvent e) {
        // Skips bot authors, messages outside text channels and slash command messages before any
        // lookups are made.
        if (e.getAuthor().isBot() || e.getChannelType() != ChannelType.TEXT || e.getMessage().getType() == MessageType.SLASH_COMMAND) {
            return;
        }

        TextChannel textChannel;
        // asTextChannel throws IllegalStateException when the channel can't be treated as a text
        // channel, and such messages are dropped.
        try {
            textChannel = e.getChannel().asTextChannel();
        } catch (IllegalStateException ex) {
            return;
        }

        // A null holder means this channel isn't bound to any land, so the message is ignored.
        MemberHolder holder = LandsDiscordBot.getPlugin().getChannelsManager().getHolderByText(textChannel);

        if (holder == null) {
            return;
        }

        Message message = e.getMessage();

        UUID uuid = LandsDiscordBot.getPlugin().getLinkmanager().getUID(message.getAuthor().getIdLong());

        if (uuid == null) {
            // Unlinked authors get the "general.not-linked" message, with {usage} replaced by the
            // link manager's usage text.
            MessageUtil.send(message, "general.not-linked", new String[]{"{usage}"}, new String[]{LandsDiscordBot.getPlugin().getLinkmanager().getUsage()});
            return;
        }

        String content = message.getContentStripped();

        // A message that is blank once formatting is stripped is not relayed.
        if (content.trim().isEmpty()) {
            return;
        }

        // Delivery to the holder is handed to the core scheduler rather than run on the thread
        // that delivered the Discord event.
        CorePlugin.getScheduler().runTask(() -> holder.sendMessage(uuid, content, LandChatEvent.MessageSource.DISCORD));
    }

    @Override
    public void onReady(@Nonnull ReadyEvent e) {
        LandsDiscordBot.log(Level.INFO, "Bot logged in successfully.");

        // Loading is deferred to the core scheduler rather than run on the thread that fired the
        // ready event.
        CorePlugin.getScheduler().runTask(() -> LandsDiscordBot.getPlugin().load());
    }
}
