/*
 * Provides the shared state and reply helpers for slash commands. Two flags are fixed at
 * construction: ephemeral tells the callers whether to run the command directly or to defer the
 * reply first, and privateOnly sets how visible first replies are. A dotted path starts as the
 * command name, is rewritten by a parent group and keys the help lookup. Every reply helper
 * replies directly when the interaction is not yet acknowledged and sends a follow-up through the
 * hook once it is, so each one works both before and after a deferral.
 */
package me.selsarel.commands;

import java.util.Collection;
import java.util.Objects;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.interactions.commands.SlashCommandInteraction;
import net.dv8tion.jda.api.interactions.commands.privileges.IntegrationPrivilege;
import net.dv8tion.jda.api.interactions.components.ActionRow;
import net.dv8tion.jda.api.interactions.modals.Modal;
import net.dv8tion.jda.api.requests.RestAction;

import org.jetbrains.annotations.NotNull;

import me.selsarel.core.Bot;
import me.selsarel.core.messages.EmbedMessageConfig;
import me.selsarel.core.messages.MessageConfig;
import me.selsarel.core.messages.MessageConfiguration;

public abstract class BaseCommand {
    public final boolean ephemeral;
    public final boolean privateOnly;

    /**
     * Looks up one fixed guild by ID through the bot's JDA instance; JDA returns null when that
     * guild is not cached.
     */
    protected final Guild getGuild() {
        return Bot.getInstance().getJda().getGuildById(314874848604061696L);
    }

    protected String path;

    /**
     * getName is called from this constructor, so a subclass must return its name without relying
     * on its own fields, which are not yet set at this point.
     */
    public BaseCommand(boolean ephemeral, boolean isPrivate) {
        this.ephemeral = ephemeral;
        this.privateOnly = isPrivate;
        this.path = getName();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * For a command at path "mod.ban" the key is "help.command.mod.ban", so the description
     * depends on the path a group assigned.
     */
    public String getDescription() {
        return MessageConfiguration.getDefaultInstance().getString("help.command." + getPath());
    }

    public abstract String getName();

    public abstract Permission getPermission();

    public abstract IntegrationPrivilege[] getPrivileges();

    /**
     * Access is denied when the member is missing, lacks getPermission, the guild gives no
     * required role, or the member neither holds that role nor is it the everyone role; a denial
     * queues a reply and returns false.
     */
    public boolean hasPermission(SlashCommandInteraction interaction) {
        Role role = getRequiredRole(Objects.requireNonNull(interaction.getGuild(), "guild can't be null"));

        if (interaction.getMember() == null || !interaction.getMember().hasPermission(getPermission()) || role == null || !(interaction.getMember().getRoles().contains(role) || role.isPublicRole())) {
            reply(interaction, "You're not allowed to execute this command.").queue();
            return false;
        }

        return true;
    }

    public RestAction<?> reply(SlashCommandInteraction interaction, String msg) {
        return replyWithVisibility(interaction, msg, privateOnly);
    }

    public RestAction<?> replyEmbed(SlashCommandInteraction interaction, MessageEmbed message) {
        return replyEmbedWithVisibility(interaction, message, privateOnly);
    }

    public RestAction<?> replyMessage(SlashCommandInteraction interaction, String key, String[] p, String[] v) {
        return replyMessageWithVisibility(interaction, key, p, v, privateOnly);
    }

    public RestAction<?> replyEmbedWithComponents(SlashCommandInteraction interaction, MessageEmbed message, Collection<ActionRow> actionRows) {
        return replyEmbedWithComponentsAndVisibility(interaction, message, actionRows, privateOnly);
    }

    /**
     * Modals are allowed only when privateOnly and ephemeral are both true; callers never defer
     * ephemeral commands, and a modal has to be the first response to an interaction.
     */
    public RestAction<?> replyModal(SlashCommandInteraction interaction, Modal modal) {
        if (!privateOnly || !ephemeral) {
            throw new IllegalStateException("Can't send modal to non private or ephemeral command.");
        }

        return interaction.replyModal(modal);
    }

    /**
     * isPrivate only affects a first reply; a follow-up through the hook keeps the visibility
     * chosen when the reply was deferred.
     */
    public RestAction<?> replyWithVisibility(SlashCommandInteraction interaction, String msg, boolean isPrivate) {
        if (!interaction.isAcknowledged()) {
            return interaction.reply(msg).setEphemeral(isPrivate);
        }

        return interaction.getHook().sendMessage(msg);
    }

    /**
     * The stored message for the key gets p and v, which go to buildEmbeds when the config is an
     * EmbedMessageConfig and to replacePlaceholders for plain text otherwise.
     */
    public RestAction<?> replyMessageWithVisibility(SlashCommandInteraction interaction, String key, String[] p, String[] v, boolean isPrivate) {
        MessageConfig messageConfig = MessageConfiguration.getDefaultInstance().getMessage(key);

        if (!interaction.isAcknowledged()) {
            // Embed replies here are set ephemeral the same way as text replies.
            return messageConfig instanceof EmbedMessageConfig ? interaction.replyEmbeds((((EmbedMessageConfig) messageConfig).buildEmbeds(p, v))).setEphemeral(isPrivate) : interaction.reply(messageConfig.replacePlaceholders(p, v)).setEphemeral(isPrivate);
        }

        return messageConfig instanceof EmbedMessageConfig ? interaction.getHook().sendMessageEmbeds(((EmbedMessageConfig) messageConfig).buildEmbeds(p, v)) : interaction.getHook().sendMessage(messageConfig.replacePlaceholders(p, v));
    }

    public RestAction<?> replyEmbedWithVisibility(SlashCommandInteraction interaction, MessageEmbed message, boolean isPrivate) {
        if (!interaction.isAcknowledged()) {
            return interaction.replyEmbeds(message).setEphemeral(isPrivate);
        }

        return interaction.getHook().sendMessageEmbeds(message);
    }

    public RestAction<?> replyEmbedWithComponentsAndVisibility(SlashCommandInteraction interaction, MessageEmbed message, Collection<ActionRow> actionRows, boolean isPrivate) {
        if (!interaction.isAcknowledged()) {
            return interaction.replyEmbeds(message).setEphemeral(isPrivate).addComponents(actionRows);
        }

        return interaction.getHook().sendMessageEmbeds(message).addComponents(actionRows);
    }

    /**
     * The return type is Object so that each subclass can return its own JDA builder; callers cast
     * the result to CommandData or SubcommandData depending on where the command sits.
     */
    protected abstract Object toCommandData();

    protected abstract boolean execute(SlashCommandInteraction interaction);

    protected abstract Role getRequiredRole(@NotNull Guild guild);
}
