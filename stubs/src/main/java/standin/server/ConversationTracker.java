// Stand-in server: the queue of conversations of one player or the console, as Bukkit's ConversationTracker.
package standin.server;

import java.util.ArrayDeque;
import java.util.Deque;

import org.bukkit.conversations.Conversation;
import org.bukkit.conversations.ConversationAbandonedEvent;

final class ConversationTracker {
    private final Deque<Conversation> queue = new ArrayDeque<>();

    synchronized boolean isConversing() {
        return !queue.isEmpty();
    }

    synchronized boolean isConversingModally() {
        Conversation first = queue.peekFirst();
        return first != null && first.isModal();
    }

    boolean begin(Conversation conversation) {
        boolean first;
        synchronized (this) {
            first = queue.isEmpty();
            queue.addLast(conversation);
        }
        if (first) {
            conversation.outputNextPrompt();
        }
        return first;
    }

    void abandon(Conversation conversation, ConversationAbandonedEvent details) {
        Conversation next;
        synchronized (this) {
            if (!queue.contains(conversation)) {
                return;
            }
            boolean current = queue.peekFirst() == conversation;
            queue.remove(conversation);
            next = current ? queue.peekFirst() : null;
        }
        conversation.abandon(details);
        if (next != null) {
            next.outputNextPrompt();
        }
    }

    void acceptInput(String input) {
        Conversation conversation;
        synchronized (this) {
            conversation = queue.peekFirst();
        }
        if (conversation != null) {
            conversation.acceptInput(input);
        }
    }
}
