// Stand-in for the Bukkit API (org.bukkit.conversations.Conversable): something that can hold a conversation.
package org.bukkit.conversations;

public interface Conversable {
    boolean isConversing();

    void acceptConversationInput(String input);

    boolean beginConversation(Conversation conversation);

    void abandonConversation(Conversation conversation);

    void abandonConversation(Conversation conversation, ConversationAbandonedEvent details);

    void sendRawMessage(String message);
}
