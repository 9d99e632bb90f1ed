// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.events.memberholder.InboxMessageReceivedEvent): a message was filed in a land's or nation's inbox.
package me.selsarel.lands.api.events.memberholder;

import me.selsarel.lands.api.inbox.InboxMessage;
import me.selsarel.lands.api.memberholder.MemberHolder;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class InboxMessageReceivedEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final MemberHolder memberHolder;
    private final InboxMessage message;

    public InboxMessageReceivedEvent(MemberHolder memberHolder, InboxMessage message) {
        this.memberHolder = memberHolder;
        this.message = message;
    }

    public MemberHolder getMemberHolder() {
        return memberHolder;
    }

    public InboxMessage getMessage() {
        return message;
    }
}
