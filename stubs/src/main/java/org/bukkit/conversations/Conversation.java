// Stand-in for the Bukkit API (org.bukkit.conversations.Conversation): a chain of prompts answered through chat, with an inactivity timeout.
package org.bukkit.conversations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class Conversation {
    private final Prompt firstPrompt;
    private boolean abandoned;
    protected Prompt currentPrompt;
    protected ConversationContext context;
    protected boolean localEchoEnabled = true;
    protected boolean modal = true;
    protected final List<ConversationAbandonedListener> abandonedListeners = new ArrayList<>();
    protected int timeoutSeconds;
    private BukkitTask timeoutTask;

    public Conversation(Plugin plugin, Conversable forWhom, Prompt firstPrompt) {
        this(plugin, forWhom, firstPrompt, new HashMap<>());
    }

    public Conversation(Plugin plugin, Conversable forWhom, Prompt firstPrompt, Map<Object, Object> initialSessionData) {
        this.firstPrompt = firstPrompt;
        this.context = new ConversationContext(plugin, forWhom, initialSessionData);
    }

    public boolean isModal() {
        return modal;
    }

    void setModal(boolean modal) {
        this.modal = modal;
    }

    public void setLocalEchoEnabled(boolean localEchoEnabled) {
        this.localEchoEnabled = localEchoEnabled;
    }

    public ConversationContext getContext() {
        return context;
    }

    /**
     * In this stub the inactivity timer lives in Conversation itself and is started by begin and
     * restarted on each input. Bukkit runs it through an inactivity canceller that the factory
     * adds.
     */
    public void begin() {
        if (currentPrompt == null) {
            abandoned = false;
            currentPrompt = firstPrompt;
            context.getForWhom().beginConversation(this);
            restartTimeout();
        }
    }

    public ConversationState getState() {
        if (currentPrompt != null) {
            return ConversationState.STARTED;
        }
        return abandoned ? ConversationState.ABANDONED : ConversationState.UNSTARTED;
    }

    /**
     * The echo sends the raw input with no prompt prefix, and no canceller checks the input first.
     * In Bukkit the prefix is prepended and escape sequences can end the conversation here.
     */
    public void acceptInput(String input) {
        if (currentPrompt != null) {
            if (localEchoEnabled) {
                context.getForWhom().sendRawMessage(input);
            }
            restartTimeout();
            currentPrompt = currentPrompt.acceptInput(context, input);
            outputNextPrompt();
        }
    }

    public synchronized void addConversationAbandonedListener(ConversationAbandonedListener listener) {
        abandonedListeners.add(listener);
    }

    public void abandon() {
        abandon(new ConversationAbandonedEvent(this, false));
    }

    public synchronized void abandon(ConversationAbandonedEvent details) {
        if (!abandoned) {
            abandoned = true;
            currentPrompt = null;
            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }
            context.getForWhom().abandonConversation(this);
            for (ConversationAbandonedListener listener : new ArrayList<>(abandonedListeners)) {
                listener.conversationAbandoned(details);
            }
        }
    }

    public void outputNextPrompt() {
        if (currentPrompt == null) {
            abandon(new ConversationAbandonedEvent(this, true));
        } else {
            context.getForWhom().sendRawMessage(currentPrompt.getPromptText(context));
            if (!currentPrompt.blocksForInput(context)) {
                currentPrompt = currentPrompt.acceptInput(context, null);
                outputNextPrompt();
            }
        }
    }

    private void restartTimeout() {
        if (timeoutSeconds <= 0) {
            return;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        Plugin plugin = context.getPlugin();
        timeoutTask = plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (getState() == ConversationState.STARTED) {
                abandon(new ConversationAbandonedEvent(this, false));
            }
        }, timeoutSeconds * 20L);
    }

    public enum ConversationState {
        UNSTARTED,
        STARTED,
        ABANDONED
    }
}
