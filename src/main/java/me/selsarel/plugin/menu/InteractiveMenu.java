/*
 * Builds and shows one user's embed with button rows, either as a plain channel message when there
 * is no interaction or through the interaction's reply and hook. send() posts on the first call
 * and edits afterwards. The first successful send registers the menu with the bot's MenuManager,
 * which dismisses that user's previous menu. handleButton finds the clicked button by component
 * id, runs it, and keeps the event as the interaction, so later edits go through that event's
 * hook. dismiss builds the action that removes the menu, and lastUpdated drives expiry in
 * MenuManager.
 */
package me.selsarel.plugin.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.selsarel.core.Bot;
import me.selsarel.buttons.BaseButton;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.interactions.Interaction;
import net.dv8tion.jda.api.interactions.callbacks.IDeferrableCallback;
import net.dv8tion.jda.api.interactions.callbacks.IReplyCallback;
import net.dv8tion.jda.api.interactions.components.ActionRow;
import net.dv8tion.jda.api.interactions.components.buttons.Button;
import net.dv8tion.jda.api.requests.RestAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InteractiveMenu {

    /**
     * When true, MenuManager never expires this menu for inactivity.
     */
    public final boolean permanent;
    public final User user;
    protected final TextChannel channel;
    /**
     * Makes the first reply ephemeral and makes handleButton reject clicks from other users.
     */
    protected final boolean privateMenu;
    /**
     * Every button in these rows is cast to BaseButton in handleButton.
     */
    protected final List<ActionRow> actionRows = new ArrayList<>();
    /**
     * Null selects the plain channel-message path; each handled button event replaces it.
     */
    @Nullable protected Interaction interaction;
    protected EmbedBuilder embed = new EmbedBuilder();
    /**
     * Stays null on the reply and hook-edit paths, because those callbacks pass null.
     */
    @Nullable protected Message message = null;
    /**
     * Set only inside setMessage, so it becomes true when the first request succeeds, not when it
     * is queued.
     */
    protected boolean sent = false; // if send(...) has already been called
    /**
     * Refreshed by every successful send or edit, not by clicks that change nothing.
     */
    private long lastUpdated = System.currentTimeMillis();

    /**
     * @param interaction Interaction
     * @param privateMenu privateMenu
     * @param channel The channel to send the menu in.
     */
    public InteractiveMenu(
            @Nullable Interaction interaction,
            boolean privateMenu,
            @NotNull User user,
            TextChannel channel) {
        // Menus built through this constructor are never permanent.
        this(interaction, privateMenu, user, channel, false);
    }

    /**
     * @param interaction Interaction
     * @param privateMenu privateMenu
     * @param channel The channel to send the menu in.
     * @param permanent Permanent
     */
    public InteractiveMenu(
            @Nullable Interaction interaction,
            boolean privateMenu,
            @NotNull User user,
            TextChannel channel,
            boolean permanent) {
        this.channel = channel;
        this.permanent = permanent;
        this.privateMenu = privateMenu;
        this.interaction = interaction;
        this.user = user;
    }

    /**
     * Send the menu to the user.
     */
    public final void send() {
        if (!sent) {
            // Without an interaction, a new channel message is sent and stored, so later calls can
            // edit it.
            if (interaction == null) {
                channel
                        .sendMessageEmbeds(embed.build())
                        .setComponents(actionRows)
                        .queue(this::setMessage);
            } else {
                // An unacknowledged interaction is answered directly; the callback receives a hook
                // rather than a message, so null is stored.
                if (!interaction.isAcknowledged()) {
                    ((IReplyCallback) interaction)
                            .replyEmbeds(embed.build())
                            .setEphemeral(privateMenu)
                            .addComponents(actionRows)
                            .queue((m) -> setMessage(null));
                } else {
                    ((IReplyCallback) interaction)
                            .getHook()
                            .sendMessageEmbeds(embed.build())
                            .addComponents(actionRows)
                            .queue(this::setMessage);
                }
            }
        } else {
            // Later calls edit what the first call produced, and setMessage only refreshes
            // lastUpdated because sent is already true.
            if (interaction == null) {
                // The assert runs only when assertions are enabled; otherwise a null message fails
                // in the call below.
                assert message != null;
                message
                        .editMessageEmbeds(embed.build())
                        .setComponents(actionRows)
                        .queue(this::setMessage);
            } else {
                ((IDeferrableCallback) interaction)
                        .getHook()
                        .editOriginalEmbeds(embed.build())
                        .setComponents(actionRows)
                        .queue((m) -> setMessage(null));
            }
        }
    }

    /**
     * Get the embed of the menu.
     *
     * @return EmbedBuilder
     */
    public EmbedBuilder getEmbed() {
        return embed;
    }

    /**
     * Change the embed of the menu. This requires to re-render the menu.
     *
     * @param embedBuilder The new embed.
     */
    public void setEmbed(EmbedBuilder embedBuilder) {
        // Only swaps the builder; nothing changes on Discord until send() runs.
        this.embed = embedBuilder;
    }

    /**
     * MenuManager compares this against its inactivity timeout.
     */
    public long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Get the id of the user, who opened the menu.
     *
     * @return UserId
     */
    public long getUserId() {
        return user.getIdLong();
    }

    /**
     * Listener which handles button clicks.
     *
     * @param e interaction event
     */
    public boolean handleButton(ButtonInteractionEvent e) {
        // Other users get an ephemeral refusal and false, and no button runs.
        if (privateMenu && e.getUser().getIdLong() != user.getIdLong()) {
            e.reply("You're not allowed to interact with this button.")
                    .setEphemeral(true)
                    .queue();

            return false;
        }

        final String id = e.getComponentId();

        // Linear search; the first button whose id equals the clicked id wins.
        for (ActionRow row : actionRows) {
            for (Button button : row.getButtons()) {
                if (id.equals(button.getId())) {
                    // update interactionHook
                    this.interaction = e;

                    ((BaseButton) button).onButtonClick(e);

                    // If the button's handler did not reply or defer, a deferEdit acknowledges the
                    // click so Discord does not report a failure.
                    if (!e.isAcknowledged()) {
                        e.deferEdit().queue();
                    }

                    // True means a matching button was found and run.
                    return true;
                }
            }
        }

        // No id matched, so the event is left unacknowledged.
        return false;
    }

    /**
     * @return The message in the channel or null.
     */
    @Nullable
    public Message getMessage() {
        return message;
    }

    public TextChannel getChannel() {
        return channel;
    }

    /**
     * Remove this menu from a channel.
     */
    public final RestAction<?> dismiss() {
        // Null for a menu that was never sent, so callers must check before queueing.
        if (!sent) {
            return null;
        }

        // A channel message is deleted; an interaction message keeps its embed and loses all
        // buttons. The caller must queue or complete the result.
        if (interaction == null) {
            assert message != null;
            return message.delete();
        } else {
            return ((IDeferrableCallback) interaction)
                    .getHook()
                    .editOriginalEmbeds(embed.build())
                    .setComponents(Collections.emptyList());
        }
    }

    protected final void addButtons(BaseButton... buttons) {
        // Null or empty input adds no row, which avoids an empty ActionRow.
        if (buttons == null || buttons.length == 0) {
            return;
        }

        actionRows.add(ActionRow.of(buttons));
    }

    /**
     * Runs in the queue callbacks of send(), after Discord accepted the request.
     */
    private void setMessage(@Nullable Message message) {
        this.message = message;
        this.lastUpdated = System.currentTimeMillis();

        // Only the first success registers the menu, so an older menu of the same user is
        // dismissed once.
        if (!sent) {
            Bot.getInstance().taskManager.addMenu(this);
            sent = true;
        }
    }
}
