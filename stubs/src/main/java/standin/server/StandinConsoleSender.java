// Stand-in server: the console command sender; prints what it is sent to stdout (colour codes stripped) and keeps it.
package standin.server;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.conversations.Conversation;
import org.bukkit.conversations.ConversationAbandonedEvent;
import org.bukkit.permissions.PermissionAttachmentInfo;

public final class StandinConsoleSender implements ConsoleCommandSender {
    private final PrintStream out;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final StandinPermissions permissions = new StandinPermissions(this, () -> true);
    private final ConversationTracker conversations = new ConversationTracker();
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(BaseComponent component) {
            StandinConsoleSender.this.sendMessage(component.toLegacyText());
        }

        @Override
        public void sendMessage(BaseComponent... components) {
            StandinConsoleSender.this.sendMessage(BaseComponent.toLegacyText(components));
        }
    };

    StandinConsoleSender(PrintStream out) {
        this.out = out;
    }

    @Override
    public void sendMessage(String message) {
        sendRawMessage(message);
    }

    @Override
    public void sendRawMessage(String message) {
        // Each message is also kept in memory, which the real console sender does not do.
        messages.add(message);
        out.println(ChatColor.stripColor(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public boolean hasPermission(String name) {
        return permissions.hasPermission(name);
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return permissions.getEffectivePermissions();
    }

    @Override
    public boolean isConversing() {
        return conversations.isConversing();
    }

    @Override
    public void acceptConversationInput(String input) {
        conversations.acceptInput(input);
    }

    @Override
    public boolean beginConversation(Conversation conversation) {
        return conversations.begin(conversation);
    }

    @Override
    public void abandonConversation(Conversation conversation) {
        abandonConversation(conversation, new ConversationAbandonedEvent(conversation, false));
    }

    @Override
    public void abandonConversation(Conversation conversation, ConversationAbandonedEvent details) {
        conversations.abandon(conversation, details);
    }
}
