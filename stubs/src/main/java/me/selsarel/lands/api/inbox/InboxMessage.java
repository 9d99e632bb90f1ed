// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.inbox.InboxMessage): one message in a land's or nation's inbox.
package me.selsarel.lands.api.inbox;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.selsarel.lands.api.player.LandPlayer;
import org.jetbrains.annotations.Nullable;

public class InboxMessage {
    private final InboxCategory category;
    private final String text;
    private final long time;

    public InboxMessage(InboxCategory category, String text, long time) {
        this.category = category;
        this.text = text;
        this.time = time;
    }

    public InboxCategory getCategory() {
        return category;
    }

    public String getText() {
        return text;
    }

    /** The text behind its date; the viewer would only pick the date format's locale. */
    public String getTextWithDate(@Nullable LandPlayer viewer) {
        return "§7[" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)) + "] §r" + text;
    }
}
