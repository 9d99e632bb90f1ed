// Stand-in for the Bukkit API (org.bukkit.conversations.ConversationFactory): builds conversations with shared settings.
package org.bukkit.conversations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class ConversationFactory {
    protected Plugin plugin;
    protected boolean isModal = true;
    protected boolean localEchoEnabled = true;
    protected Prompt firstPrompt = Prompt.END_OF_CONVERSATION;
    protected Map<Object, Object> initialSessionData = new HashMap<>();
    protected int timeoutSeconds;
    protected List<ConversationAbandonedListener> abandonedListeners = new ArrayList<>();

    public ConversationFactory(Plugin plugin) {
        this.plugin = plugin;
    }

    public ConversationFactory withLocalEcho(boolean localEchoEnabled) {
        this.localEchoEnabled = localEchoEnabled;
        return this;
    }

    public ConversationFactory withFirstPrompt(Prompt firstPrompt) {
        this.firstPrompt = firstPrompt;
        return this;
    }

    /**
     * Bukkit turns this timeout into an inactivity canceller, while this stub only stores the
     * seconds for the built conversation to use.
     */
    public ConversationFactory withTimeout(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    public ConversationFactory addConversationAbandonedListener(ConversationAbandonedListener listener) {
        abandonedListeners.add(listener);
        return this;
    }

    public Conversation buildConversation(Conversable forWhom) {
        Conversation conversation = new Conversation(plugin, forWhom, firstPrompt, new HashMap<>(initialSessionData));
        conversation.setLocalEchoEnabled(localEchoEnabled);
        conversation.setModal(isModal);
        conversation.timeoutSeconds = timeoutSeconds;
        for (ConversationAbandonedListener listener : abandonedListeners) {
            conversation.addConversationAbandonedListener(listener);
        }
        return conversation;
    }
}
