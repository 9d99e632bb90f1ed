// Stand-in for the Bukkit API (org.bukkit.conversations.ConversationContext): state shared by the prompts of a conversation.
package org.bukkit.conversations;

import java.util.Map;

import org.bukkit.plugin.Plugin;

public class ConversationContext {
    private final Conversable forWhom;
    private final Map<Object, Object> sessionData;
    private final Plugin plugin;

    public ConversationContext(Plugin plugin, Conversable forWhom, Map<Object, Object> initialSessionData) {
        this.plugin = plugin;
        this.forWhom = forWhom;
        this.sessionData = initialSessionData;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public Conversable getForWhom() {
        return forWhom;
    }
}
