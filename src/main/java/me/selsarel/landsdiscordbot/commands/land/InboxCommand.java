/*
 * Implements a slash command that pages through the inbox of the member holder linked to the
 * current text channel. execute maps the channel to a MemberHolder and replies with a configured
 * message when none is linked. Otherwise it opens InboxMenu with ten messages per page. The menu
 * starts on holder.getInbox(), and four filter buttons replace its entries with a single
 * category's messages. Each row is the message text with its date and without colour codes.
 */
package me.selsarel.landsdiscordbot.commands.land;

import me.selsarel.core.messages.MessageConfiguration;
import me.selsarel.lands.api.inbox.InboxCategory;
import me.selsarel.lands.api.inbox.InboxMessage;
import me.selsarel.lands.api.memberholder.MemberHolder;
import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.config.ConfigManager;
import me.selsarel.commands.SubcommandBase;
import me.selsarel.plugin.menu.PagedMenu;
import me.selsarel.buttons.BaseButton;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.interactions.commands.CommandInteraction;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;
import net.dv8tion.jda.api.interactions.components.buttons.ButtonStyle;
import net.md_5.bungee.api.ChatColor;

import org.jetbrains.annotations.NotNull;

public class InboxCommand extends SubcommandBase {
    public InboxCommand() {
        super(true, true);
    }

    /**
     * Maps an inbox category to the emoji shown on its filter button; WAR, ECONOMY and MEMBERS
     * have their own, and every other category, ALL included, falls to the default. The legend in
     * addEmbedFields repeats these same strings beside each category name, so both places must
     * change together.
     */
    public static String getCategoryEmoji(InboxCategory category) {
        return switch (category) {
            case WAR -> "⚔";
            case ECONOMY -> "\uD83D\uDCB0";
            case MEMBERS -> "\uD83D\uDC65";
            default -> "\uD83C\uDDE6";
        };
    }

    @Override
    public String getDescription() {
        return MessageConfiguration.getDefaultInstance().getString("help.inbox");
    }

    @Override
    public String getName() {
        return "inbox";
    }

    @Override
    public Permission getPermission() {
        return Permission.USE_APPLICATION_COMMANDS;
    }

    @Override
    protected boolean execute(SlashCommandInteraction e) {
        // JDA's asTextChannel throws IllegalStateException when the channel is not a text channel,
        // so such calls fail here before the holder lookup.
        MemberHolder holder = LandsDiscordBot.getPlugin().getChannelsManager().getHolderByText(e.getChannel().asTextChannel());
        if (holder == null) {
            replyMessage(e, "general.chat-channel", null, null).queue();
            return false;
        }

        new InboxMenu(e, ephemeral, holder, e.getChannel().asTextChannel(), 10).send();
        return true;
    }

    @Override
    protected Role getRequiredRole(@NotNull Guild guild) {
        // Every guild member holds the public role, so no extra role is required.
        return guild.getPublicRole();
    }

    private static class InboxMenu extends PagedMenu {
        public InboxMenu(CommandInteraction interaction, boolean ephemeral, MemberHolder holder, TextChannel textChannel, int pageSize) {
            // Starts on holder.getInbox() with no category; the buttons below swap entries to
            // holder.getInbox(category), and the ALL button goes through the category overload
            // too.
            super(interaction, ephemeral, interaction.getUser(), textChannel, holder.getInbox(), pageSize);
            addButtons(
                    new BaseButton("all", null, ButtonStyle.SECONDARY, getCategoryEmoji(InboxCategory.ALL)) {
                        @Override
                        public void onButtonClick(ButtonInteractionEvent buttonClickEvent) {
                            setEntries(holder.getInbox(InboxCategory.ALL));
                        }
                    },
                    new BaseButton("economy", null, ButtonStyle.SECONDARY, getCategoryEmoji(InboxCategory.ECONOMY)) {
                        @Override
                        public void onButtonClick(ButtonInteractionEvent buttonClickEvent) {
                            setEntries(holder.getInbox(InboxCategory.ECONOMY));
                        }
                    },
                    new BaseButton("members", null, ButtonStyle.SECONDARY, getCategoryEmoji(InboxCategory.MEMBERS)) {
                        @Override
                        public void onButtonClick(ButtonInteractionEvent buttonClickEvent) {
                            setEntries(holder.getInbox(InboxCategory.MEMBERS));
                        }
                    },
                    new BaseButton("war", null, ButtonStyle.SECONDARY, getCategoryEmoji(InboxCategory.WAR)) {
                        @Override
                        public void onButtonClick(ButtonInteractionEvent buttonClickEvent) {
                            setEntries(holder.getInbox(InboxCategory.WAR));
                        }
                    }
            );

            // Renders once after the buttons are registered so the first render includes them.
            refresh();
        }

        @Override
        public void addEmbedFields() {
            // Two inline fields sit side by side as a legend of two categories each; the second
            // field's name is empty so it shows no heading.
            embed.addField("\nFilter", "\uD83C\uDDE6 All\n\uD83D\uDCB0 Economy", true);
            embed.addField("", "\uD83D\uDC65 Members\n⚔ War", true);
        }

        @Override
        public void prepareContent() {
            ConfigManager.getInstance().applyEmbedColor(embed.setTitle(MessageConfiguration.getDefaultInstance().getString("inbox.title")));
        }

        protected String getLine(int i) {
            // Assumes every entry is an InboxMessage, which holds as long as entries only ever
            // come from holder.getInbox; colour codes are stripped for Discord.
            return ChatColor.stripColor(((InboxMessage) entries.get(i)).getTextWithDate(null));
        }

        @Override
        @SuppressWarnings({"unchecked", "StringBufferReplaceableByString"})
        protected Object getEntry(int i) {
            return getLine(i);
        }
    }
}
