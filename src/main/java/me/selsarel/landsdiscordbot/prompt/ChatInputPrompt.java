/*
 * Collects one line of text from a player and turns it into a typed value. Each player gets one of
 * three input paths: a Bukkit conversation, a text input menu, or plain chat that ChatListener
 * forwards to submitInput. Every path ends in handleInput, or in close on cancel. handleInput
 * parses through the subclass and passes the value to PromptBase.handleResult. While the prompt
 * waits, showPrompt keeps re-sending the request message on a repeating task, and cleanup cancels
 * that task.
 */
package me.selsarel.landsdiscordbot.prompt;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.language.BaseCommand;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.chat.component.MessageComponent;
import me.selsarel.landsdiscordbot.server2.ServerPlatform;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.service.scheduler.task.ScheduledTask2;
import me.selsarel.landsdiscordbot.framework.gui.form.bedrock.forms.TextInputMenu;

import org.bukkit.conversations.Conversation;
import org.bukkit.conversations.ConversationContext;
import org.bukkit.conversations.ConversationFactory;
import org.bukkit.conversations.Prompt;
import org.bukkit.conversations.StringPrompt;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ChatInputPrompt<T> extends PromptBase<T> {

    /**
     * One factory is shared by all instances. initFactory must run before any prompt is built on
     * the conversation path, or the constructor fails on a null factory.
     */
    private static ConversationFactory cf;
    public static final int DEFAULT_TIMEOUT_SECONDS = 30;
    private final Conversation conversation;
    /**
     * Holds the repeating task from showPrompt so cleanup can cancel it. It stays null until
     * showPrompt runs.
     */
    protected @Nullable ScheduledTask2 task;

    public static void initFactory(@NotNull Plugin plugin) {
        cf = new ConversationFactory(plugin);
    }

    public ChatInputPrompt(final @NotNull CachedPlayer playerData) {
        this(playerData, DEFAULT_TIMEOUT_SECONDS);
    }

    public ChatInputPrompt(final @NotNull CachedPlayer playerData, final int timeoutSeconds) {
        super(playerData);

        // The conversation is built only when this check holds, and start and cleanup use the same
        // check. So the field is null exactly when those methods skip it.
        if (isConversationSupported()) {
            // The settings go onto the shared factory just before building, so the built
            // conversation gets this prompt's timeout. Local echo is off, so the typed text is not
            // repeated back to the player.
            this.conversation = cf
                    .withTimeout(timeoutSeconds)
                    .withLocalEcho(false)
                    .withFirstPrompt(new StringPrompt() {
                        @Override
                        public @NotNull String getPromptText(@NotNull ConversationContext context) {
                            final Language messages = playerData.getMessageManager();
                            final BaseCommand message = messages.getMessage(getMessageKey());

                            // If the key has no message, or the message is not a component, the
                            // generic chat-input text is used instead. If that generic message is
                            // also missing, requireNonNull throws.
                            if (message instanceof MessageComponent) {
                                return message.getLabel();
                            } else {
                                return Objects.requireNonNull(messages.getMessage("chat-input.general"), "expected message").getLabel();
                            }
                        }

                        @Nullable
                        @Override
                        public Prompt acceptInput(@NotNull ConversationContext context, @Nullable String input) {
                            // Returning this asks again with the same prompt instead of ending the
                            // conversation.
                            if (input == null) {
                                return this;
                            }

                            // Cancelling closes the prompt and shows the menu again, as typed
                            // through submitInput; returning null then ends the conversation.
                            if (input.equalsIgnoreCase("cancel")) {
                                close(true, 0);
                                return null;
                            }

                            // Parsing and processing go through handleInput, the same as chat
                            // input. Returning null ends the conversation.
                            handleInput(input, true);
                            return null;
                        }
                    })
                    .addConversationAbandonedListener(abandonedEvent -> cleanup())
                    .buildConversation(playerData.getPlayer());
        } else {
            this.conversation = null;
        }
    }

    /**
     * Handles a chat message typed by the player; "cancel" closes the prompt.
     * @param input text
     */
    public final void submitInput(final @NotNull String input) {
        if (input.equalsIgnoreCase("cancel")) {
            close(true, 0);
            return;
        }

        handleInput(input, true);
    }

    /**
     * True only for players not in the cache and on servers other than Folia. The constructor,
     * start and cleanup all branch on it. If it gave a different answer at start than at
     * construction, getConversation would throw.
     */
    protected final boolean isConversationSupported() {
        return !playerData.isInCache() && CorePlugin.getPlatform().getServerType() != ServerPlatform.FOLIA;
    }

    protected final void sendFormattedMessage(final String msg, final String[] k, final String[] v) {
        // Sends the translated message from the scheduler after 50 ms rather than at once.
        CorePlugin.getScheduler().runTaskDelayed(() -> playerData.translate(msg, k, v), 50L, TimeUnit.MILLISECONDS);
    }

    protected final void sendMessage(final String msg) {
        CorePlugin.getScheduler().runTaskDelayed(() -> Language.getDefaultInstance().send(playerData.getPlayer(), msg), 50L, TimeUnit.MILLISECONDS);
    }

    @NotNull
    private Conversation getConversation() {
        // Throws when the constructor did not take the conversation path.
        return Objects.requireNonNull(conversation, "conversation not set");
    }

    @Override
    public void start() {
        // On the conversation path, the conversation reads the player's reply while showPrompt
        // repeats the request.
        if (isConversationSupported()) {
            getConversation().begin();
            showPrompt();
        } else {
            if (playerData.isInCache()) { // read the input through a text input menu instead
                // A null string from the menu is handled like cancel: the prompt closes and the
                // menu reopens at once.
                new TextInputMenu(playerData, string -> {
                    if (string == null) {
                        close(true, 0);
                    } else {
                        handleInput(string, true);
                    }
                }).openAsync();
            } else {
                // On this path the reply arrives as chat through ChatListener, which calls
                // submitInput.
                showPrompt();
            }
        }
    }

    @Override
    protected void cleanup() {
        // Lets PromptBase clear the player's prompt entry, then stops the repeating request
        // message and, on the conversation path, abandons the conversation.
        super.cleanup();

        if (task != null) {
            task.cancel();
        }

        if (isConversationSupported()) {
            getConversation().abandon();
        }
    }

    /**
     * A null parse result means the input is invalid. The prompt then closes, the menu comes back
     * after 2 seconds, and the returned future completes with null rather than a boolean.
     * Otherwise handleResult reports whether processing accepted the value.
     */
    protected final CompletableFuture<Boolean> handleInput(final @NotNull String input, final boolean msg) {
        final T result = parseInput(input, msg);

        if (result != null) {
            return handleResult(result, msg);
        } else {
            close(true, 2);
            return CompletableFuture.completedFuture(null);
        }
    }

    /**
     * Language key of the request message. Both the conversation text and showPrompt look it up.
     */
    protected abstract @NotNull String getMessageKey();

    public final void showPrompt() {
        final String key = getMessageKey();
        final BaseCommand message = playerData.getMessageManager().getMessage(key);

        // Sends the message at once and then every 2 seconds until cleanup cancels the task. If
        // the message is missing, each run throws with the key in its text.
        task = CorePlugin.getScheduler().runTaskTimer(() -> Objects.requireNonNull(
                message, "message is null: "+key).runPlayerPaged(
                        playerData.getPlayer(), null, null, 0, 60, 5), 0, 2, TimeUnit.SECONDS);
    }
}
