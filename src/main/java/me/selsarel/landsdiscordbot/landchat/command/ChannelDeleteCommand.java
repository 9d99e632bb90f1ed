/*
 * Handles the "delete" slash subcommand, which removes a land's or nation's managed channel. With
 * no name option the channel the command was typed in is used; otherwise the holder is looked up
 * by name and its managed channel fetched. Ownership or administrator access is checked against
 * the channel's holder before deletion, and a confirmation is only sent when the target was named.
 */
package me.selsarel.landsdiscordbot.landchat.command;

import me.selsarel.core.messages.MessageConfiguration;
import me.selsarel.lands.api.memberholder.MemberHolder;
import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.discord.ManagedChannel;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.channel.concrete.Category;
import net.dv8tion.jda.api.interactions.commands.OptionMapping;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;
import net.dv8tion.jda.api.interactions.commands.build.SubcommandData;

import org.bukkit.ChatColor;
import org.jetbrains.annotations.NotNull;

public class ChannelDeleteCommand extends LandChatCommand {

    public ChannelDeleteCommand() {
        // Replies are ephemeral and private.
        super(true, true);
    }

    @Override
    public String getName() {
        return "delete";
    }

    @Override
    public Permission getPermission() {
        return Permission.USE_APPLICATION_COMMANDS;
    }

    @Override
    public String getDescription() {
        return MessageConfiguration.getDefaultInstance().getString("help.channel.delete");
    }

    @Override
    public SubcommandData toSubcommandData() {
        return super.toSubcommandData()
                .addOption(OptionType.STRING, "name", "Name of the land or nation", false);
    }

    @Override
    protected boolean execute(SlashCommandInteraction e) {
        OptionMapping mapping = e.getOption("name");
        ManagedChannel channel;

        final boolean byName;
        if (mapping == null) {
            byName = false;
            // The current channel is matched against the managed text channels, so running this in
            // an unmanaged channel gives the "general.chat-channel" reply.
            channel = LandsDiscordBot.getPlugin().getChannelsManager().findChannelByText(e.getChannel().asTextChannel());

            if (channel == null) {
                replyMessage(e, "general.chat-channel", null, null).queue();
                return false;
            }
        } else {
            byName = true;

            MemberHolder holder = findHolderByName(mapping.getAsString());
            channel = LandsDiscordBot.getPlugin().getChannelsManager().getChannel(holder);

            if (channel == null) {
                replyMessage(e, "general.not-exist", new String[]{"{object}"}, new String[]{mapping.getAsString()}).queue();
                return false;
            }
        }

        // Access is checked against the holder stored in the channel, so an owner can delete from
        // inside the channel without knowing the land's name.
        Category category = checkAccessAndGetCategory(e, channel.getHolder());
        if (category == null) return false;

        channel.delete();

        // no confirmation when the current channel itself was deleted
        if (byName) {
            replyMessage(e, "channel.delete.success", new String[]{"{object}"},
                    new String[]{ChatColor.stripColor(channel.getHolder().getWarName())}).queue();
        }

        return true;
    }

    @Override
    protected Role getRequiredRole(@NotNull Guild guild) {
        return guild.getPublicRole();
    }

    @Override
    public Object toCommandData() {
        return toSubcommandData();
    }
}
