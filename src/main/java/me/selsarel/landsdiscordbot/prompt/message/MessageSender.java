/*
 * Common type for ways of delivering a message to a command sender, with paired placeholder and
 * value arrays.
 */
package me.selsarel.landsdiscordbot.prompt.message;

import me.selsarel.landsdiscordbot.language.BaseCommand;

import org.bukkit.command.CommandSender;

public abstract class MessageSender {

    public abstract void send(CommandSender sender, BaseCommand message, String[] placeholders, String[] values);
}
