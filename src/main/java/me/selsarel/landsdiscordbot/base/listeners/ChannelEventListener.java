/*
 * Forwards events from the Lands plugin into Discord: broadcasts go to one announcement channel,
 * while inbox messages and land chat go to the managed channel of the land or nation involved.
 * Trust, untrust, rename, delete and nation membership events change or rebuild those managed
 * channels. isEnabled loads the announcement channel id and the avatar setting into fields, so it
 * must run before the handlers that read them. Most Discord work is handed to the database
 * executor through CompletableFuture.runAsync, which keeps channel lookups and JDA calls off the
 * event thread.
 */
package me.selsarel.landsdiscordbot.base.listeners;

import java.awt.Color;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import me.selsarel.lands.api.events.BroadcastEvent;
import me.selsarel.lands.api.events.LandChatEvent;
import me.selsarel.lands.api.events.LandDeleteEvent;
import me.selsarel.lands.api.events.LandRenameEvent;
import me.selsarel.lands.api.events.LandTrustPlayerEvent;
import me.selsarel.lands.api.events.LandUntrustPlayerEvent;
import me.selsarel.lands.api.events.memberholder.InboxMessageReceivedEvent;
import me.selsarel.lands.api.events.nation.edit.NationDeleteEvent;
import me.selsarel.lands.api.events.nation.edit.NationRenameEvent;
import me.selsarel.lands.api.events.nation.member.NationTrustLandEvent;
import me.selsarel.lands.api.events.nation.member.NationUntrustLandEvent;
import me.selsarel.lands.api.inbox.InboxMessage;
import me.selsarel.lands.api.land.Land;
import me.selsarel.lands.api.memberholder.HolderType;
import me.selsarel.lands.api.memberholder.MemberHolder;
import me.selsarel.lands.api.player.TrustedPlayer;
import me.selsarel.lands.api.role.Role;
import me.selsarel.lands.api.role.enums.RoleType;
import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.base.BaseComponent2;
import me.selsarel.landsdiscordbot.commands.land.InboxCommand;
import me.selsarel.landsdiscordbot.config.ConfigManager;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.discord.ManagedChannel;
import me.selsarel.landsdiscordbot.discord.StatusUpdater;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class ChannelEventListener extends BaseComponent2 implements Listener {

    /**
     * Set from "channels.announcements" in isEnabled and 0 until then.
     */
    private long announcementChannelId;
    /**
     * When true, land chat embeds use the player's avatar, looked up by UUID, as the author icon.
     */
    private boolean landChatHeads;

    @Override
    public boolean isEnabled(){
        this.announcementChannelId = this.config.parseLong("channels.announcements");
        this.landChatHeads = this.config.parseBoolean("categories.land-chat.heads");
        return true;
    }

    @SuppressWarnings("deprecation")
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBroadcast(BroadcastEvent e) {
        // The channel lookup runs on the event thread, so a broadcast with no matching channel is
        // dropped before any async work.
        TextChannel textChannel = LandsDiscordBot.getPlugin().getJda().getTextChannelById(announcementChannelId);
        if (textChannel == null) return;
        CompletableFuture.runAsync(() -> {
            // Colour codes are stripped because embed titles show raw text, and the same plain
            // text is passed to the status updater.
            String message = ChatColor.stripColor(e.parseMessage(null));
            textChannel.sendMessageEmbeds(ConfigManager.getInstance().applyEmbedColor(new EmbedBuilder().setTitle(message)).build()).queue();
    
            // This setting is read on each broadcast rather than stored in a field by isEnabled.
            if (this.config.parseBoolean("bot.status.last-announcement")) {
                StatusUpdater.queueMessage(message);
            }
        }, LandsDiscordBot.getPlugin().getDatabase().executor);
    }

    /**
     * LOWEST priority without ignoreCancelled, so this runs before other handlers and also
     * receives inbox messages that were cancelled.
     */
    @SuppressWarnings("deprecation")
    @EventHandler(priority = EventPriority.LOWEST)
    public void onInboxMessageReceived(InboxMessageReceivedEvent e){
        CompletableFuture.runAsync(() -> {
            MemberHolder memberHolder = e.getMemberHolder();
            ManagedChannel channel = LandsDiscordBot.getPlugin().getChannelsManager().getChannel(memberHolder);
            if(channel == null) return;
            TextChannel textChannel = channel.getTextChannel();
            if(textChannel == null) return;

            InboxMessage message = e.getMessage();
            // The title is the category emoji, one space, then the message text with its colour
            // codes removed.
            textChannel.sendMessageEmbeds(ConfigManager.getInstance().applyEmbedColor(new EmbedBuilder()
                .setTitle(InboxCommand.getCategoryEmoji(message.getCategory()) + " " + net.md_5.bungee.api.ChatColor.stripColor(message.getText()))).build()).queue();
        }, LandsDiscordBot.getPlugin().getDatabase().executor);
    }

    /**
     * MONITOR with ignoreCancelled means only chat that no other handler cancelled is forwarded.
     */
    @SuppressWarnings("deprecation")
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLandChat(LandChatEvent e){
        // Messages that came from Discord are not sent back to Discord
        if(e.getSource() == LandChatEvent.MessageSource.DISCORD) return;

        UUID uuid = e.getPlayerUID();
        // With no player UUID there is no name or role to show, so the message is skipped.
        if(uuid == null) return;

        CompletableFuture.runAsync(() -> {
            MemberHolder memberHolder = e.getMemberHolder();

            ManagedChannel channel = LandsDiscordBot.getPlugin().getChannelsManager().getChannel(memberHolder);
            if(channel == null) return;
            TextChannel textChannel = channel.getTextChannel();
            if(textChannel == null) return;

            String prefix;
            // Only lands have roles here; nation chat gets an empty prefix.
            if(memberHolder.getType() == HolderType.LAND){
                Land land = (Land) memberHolder;
                Role role = land.getDefaultArea().getRole(uuid);
                // A visitor's role is replaced by the area's entry role, so the author reads, for
                // example, "Member Steve" rather than showing a visitor role.
                if (role.getType() == RoleType.VISITOR) {
                    role = land.getDefaultArea().getEntryRole();
                }

                prefix = role.getName() +  " ";
            } else {
                prefix = "";
            }

            // The embed colour follows the holder's web-map fill colour; a null colour leaves the
            // embed colour unset.
            Integer rgb = memberHolder.getWebMapFillColor();

            textChannel.sendMessageEmbeds(new EmbedBuilder()
            .setAuthor(prefix + CorePlugin.getInstance().getPlayerDataCache().getName(uuid), null, this.landChatHeads ? "https://crafthead.net/avatar/" + uuid : null)
            .setDescription(e.getMessage())
            .setColor(rgb == null ? null : new Color(rgb)).build()).queue();
        }, LandsDiscordBot.getPlugin().getDatabase().executor).exceptionally(ex -> {
            // Any exception from the async block reaches this handler and is logged; otherwise it
            // would stay inside the discarded future.
            CorePlugin.logError("Failed to forward ingame message to channel", ex);
            return null;
        });
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLandDelete(LandDeleteEvent e) {
        // A deleted land's managed channel is deleted too.
        refreshChannel(e.getLand());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLandRename(LandRenameEvent e){
        renameChannel(e.getLand(), e.getNewName());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLandTrustPlayer(LandTrustPlayerEvent e){
        Land land = e.getLand();
        // Nothing is done unless the land already has a managed channel.
        ManagedChannel channel = LandsDiscordBot.getPlugin().getChannelsManager().getChannel(land);
        if(channel == null) return;
        CompletableFuture.runAsync(() -> {
            LandsDiscordBot.getPlugin().getChannelsManager().grantMemberAccess(channel, e.getTargetUUID());
        }, LandsDiscordBot.getPlugin().getDatabase().executor);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLandUntrustPlayer(LandUntrustPlayerEvent e){
        Land land = e.getLand();
        ManagedChannel textChannel = LandsDiscordBot.getPlugin().getChannelsManager().getChannel(land);
        if(textChannel == null) return;

        // With an area set, only one area's trust is removed, so access is revoked just when the
        // player's trusted count is at most one. A null area means the whole land was untrusted,
        // and access is revoked at once.
        if(e.getArea() != null){
            TrustedPlayer trustedPlayer = e.getLand().getTrustedPlayer(e.getTargetUUID());
            if(trustedPlayer == null) return;
            if(trustedPlayer.getTrustedSize() > 1) return; // still in land
        }

        CompletableFuture.runAsync(() -> {
            LandsDiscordBot.getPlugin().getChannelsManager().revokeMemberAccess(textChannel, e.getTargetUUID());
        }, LandsDiscordBot.getPlugin().getDatabase().executor);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onNationDelete(NationDeleteEvent e){
        refreshChannel(e.getNation());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onNationRename(NationRenameEvent e){
        renameChannel(e.getNation(), e.getNewName());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onNationTrustLand(NationTrustLandEvent e){
        resetChannel(e.getNation());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onNationUntrustLand(NationUntrustLandEvent e){
        resetChannel(e.getNation());
    }

    /**
     * In spite of its name, this deletes the holder's managed channel.
     */
    private void refreshChannel(MemberHolder memberHolder){
        CompletableFuture.runAsync(() -> {
            ManagedChannel channel = LandsDiscordBot.getPlugin().getChannelsManager().getChannel(memberHolder);
            if(channel == null) return;
            channel.delete();
        }, LandsDiscordBot.getPlugin().getDatabase().executor);
    }

    private void renameChannel(MemberHolder memberHolder, String name){
        CompletableFuture.runAsync(() -> {
            ManagedChannel channel = LandsDiscordBot.getPlugin().getChannelsManager().getChannel(memberHolder);
            if(channel == null) return;

            // Colour codes are removed before the text is used as a channel name.
            String newName = net.md_5.bungee.api.ChatColor.stripColor(name);
            // The remaining rename cooldown is in seconds: 0 renames now, while 30 schedules the
            // rename 30 seconds later using the name captured here.
            int nextUp = channel.getRemainingCooldown();
            if(nextUp == 0) {
                channel.rename(newName);
            } else {
                CorePlugin.getScheduler().runTaskDelayed(() -> channel.rename(newName), nextUp, TimeUnit.SECONDS);
            }
        }, LandsDiscordBot.getPlugin().getDatabase().executor);
    }

    /**
     * The nation events come before the land joins or leaves, so the rebuild waits a tick, until
     * the membership has changed.
     */
    private void resetChannel(MemberHolder memberHolder){
        // After the 50 ms delay the scheduled task only hands the work to the executor, so the
        // lookup and register run there.
        CorePlugin.getScheduler().runTaskDelayed(() -> CompletableFuture.runAsync(() -> {
            ManagedChannel channel = LandsDiscordBot.getPlugin().getChannelsManager().getChannel(memberHolder);
            if(channel == null) return;
            channel.register();    
        }, LandsDiscordBot.getPlugin().getDatabase().executor), 50, TimeUnit.MILLISECONDS);
    }
}
