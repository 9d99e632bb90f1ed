// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.events.LandChatEvent): a message sent to a land's or nation's chat.
package me.selsarel.lands.api.events;

import java.util.UUID;

import me.selsarel.lands.api.events.plugin.LandsEvent;
import me.selsarel.lands.api.memberholder.MemberHolder;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.Nullable;

public class LandChatEvent extends LandsEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final MemberHolder memberHolder;
    private final MessageSource source;
    private String message;

    public LandChatEvent(MemberHolder memberHolder, @Nullable UUID playerUID, String message, MessageSource source) {
        super(playerUID);
        this.memberHolder = memberHolder;
        this.message = message;
        this.source = source;
    }

    public MemberHolder getMemberHolder() {
        return memberHolder;
    }

    public String getMessage() {
        return message;
    }

    public MessageSource getSource() {
        return source;
    }

    public enum MessageSource {
        INGAME, DISCORD
    }
}
