/*
 * Handles the "create" slash subcommand, which gives a land or nation its own Discord text and/or
 * voice channel. The holder is looked up by name (land first, then nation), the caller's access
 * and the target category come from the base class, and the request is refused if the holder
 * already has a managed channel or the channel limit is reached. Channels are created
 * asynchronously in the configured category, and only once creation completes is the
 * ManagedChannel registered with the channels manager and the success reply sent.
 */
package me.selsarel.landsdiscordbot.landchat.command;

import me.selsarel.core.messages.MessageConfiguration;
import me.selsarel.lands.api.memberholder.MemberHolder;
import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.discord.ManagedChannel;
import me.selsarel.landsdiscordbot.config.ConfigManager;
import me.selsarel.landsdiscordbot.util.TextUtil;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.channel.concrete.Category;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.entities.channel.concrete.VoiceChannel;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;
import net.dv8tion.jda.api.interactions.commands.build.OptionData;
import net.dv8tion.jda.api.interactions.commands.build.SubcommandData;
import net.md_5.bungee.api.ChatColor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChannelCreateCommand extends LandChatCommand {

    public ChannelCreateCommand() {
        // Passes false for ephemeral and true for isPrivate, so unlike delete this command's
        // replies are not ephemeral.
        super(false, true);
    }

    @Override
    public String getName() {
        return "create";
    }

    @Override
    public Permission getPermission() {
        return Permission.USE_APPLICATION_COMMANDS;
    }

    @Override
    public String getDescription() {
        return MessageConfiguration.getDefaultInstance().getString("help.channel.create");
    }

    @Override
    public SubcommandData toSubcommandData() {
        return super.toSubcommandData()
                .addOptions(
                        new OptionData(OptionType.STRING, "name", "The name of the land or nation")
                                .setRequired(true)
                );
    }

    @Override
    protected Role getRequiredRole(@NotNull Guild guild) {
        return guild.getPublicRole();
    }

    @Override
    protected boolean execute(SlashCommandInteraction e) {
        // The option is declared required, so getOption should not return null here.
        String name = e.getOption("name").getAsString();
        MemberHolder holder = findHolderByName(name);

        if (holder == null) {
            replyMessage(e, "general.not-exist", new String[]{"{object}"}, new String[]{name}).queue();
            return false;
        }

        Category category = checkAccessAndGetCategory(e, holder);
        if (category == null) return false;

        // At most one managed channel per holder; an existing one is reported by mention, or by
        // voice name when it has no text channel.
        ManagedChannel exist = LandsDiscordBot.getPlugin().getChannelsManager().getChannel(holder);
        if (exist != null) {
            TextChannel textChannel = exist.getTextChannel();

            replyMessage(e, "channel.create.already",
                    new String[]{"{object}", "{channel}"},
                    new String[]{ChatColor.stripColor(holder.getWarName()), textChannel == null ? exist.getVoiceName() : textChannel.getAsMention()}).queue();

            return false;
        }

        ConfigManager config = ConfigManager.getInstance();
        int current = LandsDiscordBot.getPlugin().getChannelsManager().getSize();

        // The limit counts all managed channels, not per holder: with max 10 and 10 existing
        // channels, the eleventh request is refused.
        if (current >= config.parseInt("categories.land-chat.max")) {
            replyMessage(e, "channel.create.max",
                    new String[]{"{max}"}, new String[]{String.valueOf(config.parseInt("categories.land-chat.max"))}).queue();
            return false;
        }

        if (config.parseBoolean("categories.land-chat.text.enabled")) {
            // The voice channel is created inside the text channel's callback so that
            // registerChannel receives both channels in one call.
            category.createTextChannel(holder.getName()).queue(textChannel -> {
                // The topic text is looked up by the holder's type, e.g. "channel." followed by
                // that type's string form.
                textChannel.getManager().setTopic(MessageConfiguration.getDefaultInstance().getString("channel." + holder.getType().toString())).queue();

                if (config.parseBoolean("categories.land-chat.voice.enabled")) {
                    // The voice name is lower-cased with a "-voice" suffix, while the text channel
                    // keeps the holder's name as given.
                    category.createVoiceChannel(TextUtil.toLower(holder.getName()) + "-voice").queue(c -> registerChannel(e, holder, textChannel, c));
                } else {
                    registerChannel(e, holder, textChannel, null);
                }
            });
        } else if (config.parseBoolean("categories.land-chat.voice.enabled")) {
            category.createVoiceChannel(TextUtil.toLower(holder.getName()) + "-voice").queue(c -> registerChannel(e, holder, null, c));
        } else {
            reply(e, "Channel creation has been disabled by an administrator.").queue();
        }

        // Returns true as soon as creation is queued; the success reply arrives later from
        // registerChannel, and this also covers the case where both channel kinds are disabled.
        return true;
    }

    /**
     * Runs in the creation callback, so registration only happens for channels Discord actually
     * created; the reply mentions the text channel if present, else the voice name.
     */
    private void registerChannel(SlashCommandInteraction e, MemberHolder holder, @Nullable TextChannel textChannel, @Nullable VoiceChannel voice) {
        ManagedChannel c = new ManagedChannel(holder, textChannel, voice);
        LandsDiscordBot.getPlugin().getChannelsManager().addChannel(c);

        replyMessage(e, "channel.create.success", new String[]{"{channel}", "{object}"},
                new String[]{textChannel == null ? c.getVoiceName() : textChannel.getAsMention(), ChatColor.stripColor(holder.getWarName())}).queue();
    }

    @Override
    public Object toCommandData() {
        return toSubcommandData();
    }
}
