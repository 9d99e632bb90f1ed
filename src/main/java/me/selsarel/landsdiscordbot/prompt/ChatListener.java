/*
 * Catches chat from players who have a pending chat prompt and passes the message to that prompt
 * instead of to chat.
 */
package me.selsarel.landsdiscordbot.prompt;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

    /**
     * LOWEST priority makes this run before other handlers. The event is cancelled so the text is
     * not broadcast, and submitInput runs on an async scheduler task. Players without a prompt, or
     * with another prompt type, are left alone.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(final AsyncPlayerChatEvent e) {
        final CachedPlayer playerData = CorePlugin.getInstance().getPlayerCacheManager().getPlayerDataOf(e.getPlayer());

        PromptBase<?> inputPrompt = playerData.getInputPrompt();
        if (inputPrompt instanceof final ChatInputPrompt<?> chatAction) {
            e.setCancelled(true);

            CorePlugin.getScheduler().runTaskAsync(() -> chatAction.submitInput(e.getMessage()));
            return;
        }
    }
}
