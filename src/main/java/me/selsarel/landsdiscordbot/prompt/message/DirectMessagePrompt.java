/*
 * Sends by calling runConsole on the message with the sender and the placeholder and value arrays.
 */
package me.selsarel.landsdiscordbot.prompt.message;

import me.selsarel.landsdiscordbot.language.BaseCommand;

import org.bukkit.command.CommandSender;

public class DirectMessagePrompt extends MessageSender {

    @Override
    public void send(CommandSender sender, BaseCommand message, String[] placeholders, String[] values) {
        message.runConsole(sender, placeholders, values);
    }
}
