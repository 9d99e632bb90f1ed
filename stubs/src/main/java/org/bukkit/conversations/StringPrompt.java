// Stand-in for the Bukkit API (org.bukkit.conversations.StringPrompt): a prompt waiting for a line of text.
package org.bukkit.conversations;

public abstract class StringPrompt implements Prompt {
    @Override
    public boolean blocksForInput(ConversationContext context) {
        return true;
    }
}
