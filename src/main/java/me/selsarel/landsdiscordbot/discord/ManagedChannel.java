/*
 * Holds one holder's Discord text and/or voice channel together with a last-update timestamp that
 * drives a rename cooldown and a staleness check. Deleting queues removal of both Discord channels
 * and drops the holder from the ChannelsManager map, and clearing the last remaining channel
 * through a setter triggers that deletion. toJson writes the channel ids and the holder's ULID for
 * storage.
 */
package me.selsarel.landsdiscordbot.discord;

import com.google.gson.JsonObject;

import me.selsarel.lands.api.memberholder.MemberHolder;
import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.util.TextUtil;
import me.selsarel.landsdiscordbot.core.time.TimeUtil;

import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.entities.channel.concrete.VoiceChannel;
import net.dv8tion.jda.api.entities.channel.middleman.GuildChannel;

import org.jetbrains.annotations.Nullable;

public class ManagedChannel {
    private final MemberHolder holder;
    @Nullable
    private TextChannel textChannel;
    @Nullable
    private VoiceChannel voiceChannel;
    /**
     * Milliseconds from System.currentTimeMillis, set by updateTime; 0 until the first rename or
     * setup.
     */
    private long lastUpdate = 0L;

    public ManagedChannel(MemberHolder memberHolder, @Nullable TextChannel textChannel, @Nullable VoiceChannel voiceChannel) {
        this.textChannel = textChannel;
        this.holder = memberHolder;
        this.voiceChannel = voiceChannel;
    }

    public void delete() {
        ChannelsManager sync = LandsDiscordBot.getPlugin().getChannelsManager();

        if (this.textChannel != null) {
            this.textChannel.delete().queue();
        }

        if (this.voiceChannel != null) {
            this.voiceChannel.delete().queue();
        }

        // The Discord deletions are only queued, but the map entry is removed at once.
        sync.channels.remove(this.holder);
    }

    public GuildChannel[] getChannels() {
        // Either element can be null; callers must skip nulls.
        return new GuildChannel[]{this.textChannel, this.voiceChannel};
    }

    public Guild getGuild() {
        if (this.textChannel != null) {
            return this.textChannel.getGuild();
        } else {
            // Relies on at least one channel being set; the setters delete the record as soon as
            // both become null.
            assert this.voiceChannel != null;
            return this.voiceChannel.getGuild();
        }
    }

    public MemberHolder getHolder() {
        return this.holder;
    }

    public long getLastUpdate() {
        return this.lastUpdate;
    }

    public String getName() {
        return this.holder.getName();
    }

    public void rename(String newName) {
        newName = TextUtil.toLower(newName);

        if (this.textChannel != null) {
            this.textChannel.getManager().setName(newName).queue();
        }

        if (this.voiceChannel != null) {
            // The voice channel gets the same lower-cased name with "-voice" appended, matching
            // getVoiceName.
            this.voiceChannel.getManager().setName(newName + "-voice").queue();
        }

        this.updateTime();
    }

    public int getRemainingCooldown() {
        // 300 seconds plus a 5 second margin, minus elapsed time, floored at 0; if secondsSince
        // gives 100 the result is 205, and from 305 on it is 0.
        return Math.max(300 - TimeUtil.secondsSince(this.lastUpdate) + 5, 0);
    }

    @Nullable
    public TextChannel getTextChannel() {
        // Fetches the channel again from the guild by id, so this returns null when the guild no
        // longer finds it even though the field is still set.
        return this.textChannel == null ? null : this.getGuild().getTextChannelById(this.textChannel.getIdLong());
    }

    public void setTextChannel(@Nullable TextChannel textChannel) {
        this.textChannel = textChannel;

        if (textChannel == null && this.voiceChannel == null) {
            this.delete();
        }
    }

    @Nullable
    public VoiceChannel getVoiceChannel() {
        return this.voiceChannel;
    }

    public void setVoiceChannel(@Nullable VoiceChannel voiceChannel) {
        this.voiceChannel = voiceChannel;

        if (voiceChannel == null && this.textChannel == null) {
            this.delete();
        }
    }

    public String getVoiceName() {
        return TextUtil.toLower(this.holder.getName()) + "-voice";
    }

    public boolean containsChannel(long id) {
        // && binds tighter than ||, so each id is compared only when its channel is set.
        return this.textChannel != null && this.textChannel.getIdLong() == id
                || this.voiceChannel != null && this.voiceChannel.getIdLong() == id;
    }

    public void updateTime() {
        this.lastUpdate = System.currentTimeMillis();
    }

    public boolean isStale() {
        return TimeUtil.elapsedSince(this.lastUpdate, "m") >= 5;
    }

    public void register() {
        LandsDiscordBot.getPlugin().getChannelsManager().syncPermissions(this); // sync from plugin to channel
    }

    public JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();
        // Keys for missing channels are left out, while holder is always written.
        if (this.textChannel != null) {
            jsonObject.addProperty("id", this.textChannel.getIdLong());
        }

        if (this.voiceChannel != null) {
            jsonObject.addProperty("id_voice", this.voiceChannel.getIdLong());
        }

        jsonObject.addProperty("holder", this.holder.getULID().toString());
        return jsonObject;
    }
}
