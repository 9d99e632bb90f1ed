// Stand-in for the Bukkit API (org.bukkit.conversations.ConversationAbandonedEvent): how a conversation ended.
package org.bukkit.conversations;

import java.util.EventObject;

public class ConversationAbandonedEvent extends EventObject {
    private final ConversationContext context;
    private final boolean gracefulExit;

    /**
     * Bukkit takes a canceller here; this stub takes the flag.
     */
    public ConversationAbandonedEvent(Conversation conversation, boolean gracefulExit) {
        super(conversation);
        this.context = conversation.getContext();
        this.gracefulExit = gracefulExit;
    }
}
