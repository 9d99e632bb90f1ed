/*
 * Keeps one managed Discord text/voice channel pair per member holder in a concurrent map, and
 * keeps each pair's Discord permission overrides matching the holder's trusted players. As a
 * repeating task it waits until a chat category exists and the link manager is ready, loads
 * channels from the database, registers every channel then in the map (which runs a permission
 * sync) and stops itself. A sync removes member overrides for unlinked or untrusted players,
 * grants owner or member permissions to trusted ones, hides the channel from the public role, then
 * renames it. ManagedChannel.delete removes entries from the same map directly.
 */
package me.selsarel.landsdiscordbot.discord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import me.selsarel.lands.api.land.Land;
import me.selsarel.lands.api.memberholder.MemberHolder;
import me.selsarel.lands.api.nation.Nation;
import me.selsarel.lands.api.player.OfflinePlayer;
import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.config.ConfigManager;
import me.selsarel.landsdiscordbot.config.LandChatCategories;
import me.selsarel.landsdiscordbot.config.PermissionPair;
import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.tasks.task.RepeatingTask;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.PermissionOverride;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.ChannelType;
import net.dv8tion.jda.api.entities.channel.attribute.IPermissionContainer;
import net.dv8tion.jda.api.entities.channel.concrete.Category;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.entities.channel.middleman.GuildChannel;
import net.dv8tion.jda.api.managers.channel.ChannelManager;

import org.jetbrains.annotations.Nullable;

public class ChannelsManager extends RepeatingTask {

    /**
     * Keyed by the holder itself, so a land or nation has at most one managed pair;
     * ManagedChannel.delete also removes from this map.
     */
    protected final ConcurrentHashMap<MemberHolder, ManagedChannel> channels = new ConcurrentHashMap<>();
    private boolean initialized = false;

    public ChannelsManager() {
        super(60 * 1000, 5 * 60 * 1000);
    }

    /**
     * Replaces any existing pair for the holder: the old channels are deleted first, and because
     * delete removes the holder's key, the put has to come after it or the new entry would be
     * dropped.
     */
    public void addChannel(ManagedChannel channel) {
        if (this.channels.containsKey(channel.getHolder())) {
            ManagedChannel t = this.channels.get(channel.getHolder());
            t.delete();
        }

        this.channels.put(channel.getHolder(), channel);
        // May delete the channel again right away if the holder no longer exists; the save below
        // still runs and writes the current map.
        this.syncPermissions(channel);
        LandsDiscordBot.getPlugin().getDatabase().saveChannels(this.getChannels());
    }

    @Nullable
    public ManagedChannel findChannel(@Nullable GuildChannel guildChannel) {
        if (guildChannel == null) {
            return null;
        }

        long id = guildChannel.getIdLong();

        for (ManagedChannel channel : this.getChannels()) {
            if (channel.containsChannel(id)) {
                return channel;
            }
        }

        return null;
    }

    @Nullable
    public ManagedChannel findChannelByText(@Nullable TextChannel textChannel) {
        if (textChannel == null) {
            return null;
        }

        for (Map.Entry<MemberHolder, ManagedChannel> entry : this.channels.entrySet()) {
            // getTextChannel looks the channel up again in its guild, so an entry whose text
            // channel is no longer found there never matches.
            if (textChannel.equals(entry.getValue().getTextChannel())) {
                return entry.getValue();
            }
        }

        return null;
    }

    @Nullable
    public ManagedChannel getChannel(MemberHolder memberHolder) {
        return memberHolder == null ? null : this.channels.get(memberHolder);
    }

    public Collection<ManagedChannel> getChannels() {
        // Returns the live values view of the concurrent map, so later adds and deletes show up in
        // it.
        return this.channels.values();
    }

    @Nullable
    public MemberHolder getHolderByText(@Nullable TextChannel textChannel) {
        if (textChannel == null) {
            return null;
        }

        for (Map.Entry<MemberHolder, ManagedChannel> entry : this.channels.entrySet()) {
            if (textChannel.equals(entry.getValue().getTextChannel())) {
                return entry.getKey();
            }
        }

        return null;
    }

    /**
     * Unlike addChannel this only stores the entry: it does not delete a previous pair, sync
     * permissions or save.
     */
    public void cacheChannel(ManagedChannel channel) {
        this.channels.put(channel.getHolder(), channel);
    }

    public void saveChannels() {
        // With an empty map the save is skipped, so no empty channel list is written.
        if (this.channels.isEmpty()) {
            return;
        }

        try {
            LandsDiscordBot.getPlugin().getDatabase().saveChannels(this.getChannels());
        } catch (Throwable e) {
            CorePlugin.getInstance().logError("Failed to save channels on shutdown.", e);
        }
    }

    public void syncPermissions(ManagedChannel channel) {
        // A holder that no longer exists loses its Discord channels and its map entry.
        if (!channel.getHolder().exists()) {
            channel.delete();
            return;
        }

        // Without linked accounts no override can be mapped to a player, so the sync is skipped
        // entirely while the link manager is not ready.
        if (!LandsDiscordBot.getPlugin().getLinkmanager().isReady()) {
            return;
        }

        for (GuildChannel guildChannel : new GuildChannel[]{channel.getTextChannel(), channel.getVoiceChannel()}) {
            if (guildChannel == null) {
                continue;
            }

            for (PermissionOverride po : guildChannel.getPermissionContainer().getPermissionOverrides()) {
                Member member = po.getMember();
                // Role overrides have no member and are left alone here; the public role is
                // handled in setupChannel.
                if (member == null) continue;

                UUID player = LandsDiscordBot.getPlugin().getLinkmanager().getUID(member.getIdLong());
                if (player == null || !channel.getHolder().isTrusted(player)) {
                    // remove overrides of members that are not trusted by the holder
                    po.delete().queue();
                }
            }

            // Text channels are renamed to the holder name as is, voice channels to the
            // lower-cased name plus "-voice".
            this.setupChannel(channel, guildChannel, guildChannel instanceof TextChannel ? channel.getName() : channel.getVoiceName());
        }
    }

    @Override
    public void run() {
        try {
            // Once a load has finished, later runs do nothing.
            if (this.initialized)
                return;
            Category category = LandChatCategories.getCategory();
            if (category == null) return;
            if (!LandsDiscordBot.getPlugin().getLinkmanager().isReady())
                return;
            // initialized is set and the task stopped only after a successful load; a failed load
            // is logged and leaves the task running, so a later run tries again.
            LandsDiscordBot.getPlugin().getDatabase().loadChannels().thenRun(() -> {
                for (ManagedChannel channel : this.channels.values()) {
                    channel.register();
                }
                this.initialized = true;
                this.stop();
            }).exceptionally(e -> {
                CorePlugin.logError("Failed to init chat channels.", e);
                return null;
            });
        } catch (Throwable e) {
            LandsDiscordBot.log(Level.WARNING, "Unexpected error while role synchronization.");
            e.printStackTrace();
        }
    }

    public int getSize() {
        return this.channels.size();
    }

    /**
     * Land channels are granted as each land is visited; nation channels are gathered first so a
     * player in two lands of one nation is granted that nation's channel once, after all lands.
     */
    public void grantLandAccess(OfflinePlayer offlineLandPlayer) {
        final Collection<ManagedChannel> nations = new ArrayList<>();
        final UUID uuid = offlineLandPlayer.getUID();

        for (Land land : offlineLandPlayer.getLands()) {
            ManagedChannel channel = this.getChannel(land);

            // nation channel
            Nation nation = land.getNation();
            if (nation != null) {
                ManagedChannel nc = this.getChannel(nation);

                if (nc != null && !nations.contains(nc)) {
                    nations.add(nc);
                }
            }

            if (channel != null) this.grantMemberAccess(channel, uuid);
        }

        nations.forEach(nc -> grantMemberAccess(nc, uuid));
    }

    /**
     * Does nothing when the player has no linked Discord account, the user is not found in JDA, or
     * the user is not a member of the channel's guild.
     */
    public void grantMemberAccess(ManagedChannel c, UUID uuid) {
        Member member = this.findMember(c.getGuild(), uuid);
        if (member == null) return;

        // The pair array may hold a null for a missing text or voice channel, which is skipped.
        for (GuildChannel guildChannel : c.getChannels()) {
            if (guildChannel == null) {
                continue;
            }

            this.applyPermission(c.getHolder(), uuid, guildChannel, member);
        }
    }

    /**
     * Deletes only the member's own override on each channel; a channel with no such override is
     * skipped.
     */
    public void revokeMemberAccess(ManagedChannel channel, UUID uuid) {
        Member member = this.findMember(channel.getGuild(), uuid);
        if (member == null) return;

        for (GuildChannel guildChannel : new GuildChannel[]{channel.getVoiceChannel(), channel.getTextChannel()}) {
            if (guildChannel != null) {
                PermissionOverride po = guildChannel.getPermissionContainer().getPermissionOverride(member);
                if (po == null) continue;
                po.delete().queue();
            }
        }
    }

    /**
     * grantMemberAccess covers both channels of the pair, so each call here applies the trusted
     * players' overrides to text and voice alike.
     */
    private void setupChannel(ManagedChannel channel, GuildChannel guildChannel, final String name) {
        for (UUID trusted : channel.getHolder().getTrustedPlayers()) {
            this.grantMemberAccess(channel, trusted);
        }

        IPermissionContainer container = guildChannel.getPermissionContainer();
        container.upsertPermissionOverride(guildChannel.getGuild().getPublicRole())
                .deny(Permission.VIEW_CHANNEL).queue(e -> {
                    ChannelManager<?, ?> channelManager = guildChannel.getManager();
                    channelManager.setName(name).queue();
                    channel.updateTime();
                });
    }

    /**
     * Resolves player UUID to linked Discord id, then to a JDA user, then to a guild member, and
     * returns null at the first step that finds nothing.
     */
    private Member findMember(Guild guild, UUID uuid) {
        String discord = LandsDiscordBot.getPlugin().getLinkmanager().getDiscordId(uuid);
        if (discord == null) return null;

        JDA jda = LandsDiscordBot.getPlugin().getJda();
        User user = jda.getUserById(discord);
        if (user == null) return null;
        return guild.getMember(user);
    }

    private void applyPermission(MemberHolder memberHolder, UUID uuid, GuildChannel guildChannel, Member member) {
        IPermissionContainer container = guildChannel.getPermissionContainer();

        // Text channels take their permission pair from getTextPermissions(), and every other type, such
        // as voice, uses the voice pair.
        PermissionPair c = guildChannel.getType() == ChannelType.TEXT ? ConfigManager.getInstance().getTextPermissions()
                : ConfigManager.getInstance().getVoicePermissions();

        // The holder's owner gets the owner set from the pair and every other player the member
        // set.
        container.upsertPermissionOverride(member)
                .setPermissions((memberHolder.getOwnerUID().equals(uuid) ? c.owner : c.member)
                        , null).queue();
    }
}
