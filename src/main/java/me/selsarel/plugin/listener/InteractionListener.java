/*
 * Routes Discord button clicks to the menu registered for the clicking user, and passes slash
 * commands to the bot's message sender. Both handlers ignore events that have no guild member and
 * events from bot accounts.
 */
package me.selsarel.plugin.listener;

import me.selsarel.core.Bot;
import me.selsarel.plugin.menu.InteractiveMenu;
import me.selsarel.plugin.menu.MenuManager;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

public class InteractionListener extends ListenerAdapter {

    @Override
    public void onButtonInteraction(ButtonInteractionEvent e) {
        final Member member = e.getMember();

        // getMember() is null when the interaction did not happen in a guild, so such clicks and
        // commands are dropped.
        if (member == null || member.getUser().isBot()) {
            return;
        }

        final MenuManager menuManager = Bot.getInstance().taskManager;
        // The lookup is by the clicker's user id, not by the message the button belongs to.
        final InteractiveMenu menu = menuManager.getMenu(e.getUser().getIdLong());

        // With no registered menu the event is returned without being acknowledged.
        if (menu == null) {
            return;
        }

        menu.handleButton(e);
    }

    @Override
    public void onSlashCommandInteraction(SlashCommandInteractionEvent e) {
        final Member member = e.getMember();

        if (member == null || member.getUser().isBot()) {
            return;
        }

        Bot.getInstance().getMessageSender().handleSlashCommand(e);
    }
}
