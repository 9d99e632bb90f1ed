// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.memberholder.MemberHolder): what lands and nations share (name, owner, members, chat, inbox).
package me.selsarel.lands.api.memberholder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import me.selsarel.lands.api.LandsIntegration;
import me.selsarel.lands.api.applicationframework.util.ULID;
import me.selsarel.lands.api.events.LandChatEvent;
import me.selsarel.lands.api.events.memberholder.InboxMessageReceivedEvent;
import me.selsarel.lands.api.inbox.InboxCategory;
import me.selsarel.lands.api.inbox.InboxMessage;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MemberHolder {
    protected final LandsIntegration integration;
    private final int id;
    private final ULID ulid = ULID.generate();
    protected volatile String name;
    protected volatile boolean exists = true;
    private volatile Integer webMapFillColor;
    private volatile double balance;
    private final List<InboxMessage> inbox = new CopyOnWriteArrayList<>();

    protected MemberHolder(LandsIntegration integration, int id, String name) {
        this.integration = integration;
        this.id = id;
        this.name = name;
    }

    public abstract HolderType getType();

    public abstract UUID getOwnerUID();

    public abstract boolean isTrusted(UUID uuid);

    public abstract Collection<UUID> getTrustedPlayers();

    public int getId() {
        return id;
    }

    public ULID getULID() {
        return ulid;
    }

    public String getName() {
        return name;
    }

    /** The name as shown in war and status messages. */
    public String getWarName() {
        return name;
    }

    public boolean exists() {
        return exists;
    }

    @Nullable
    public Integer getWebMapFillColor() {
        return webMapFillColor;
    }

    public void setWebMapFillColor(@Nullable Integer rgb) {
        this.webMapFillColor = rgb;
    }

    public double getBalance() {
        return balance;
    }

    public void addBalance(double amount) {
        this.balance += amount;
    }

    /**
     * Land/nation chat: fires {@link LandChatEvent} and, unless cancelled, shows the message to the online members.
     */
    public boolean sendMessage(@Nullable UUID sender, @NotNull String message, @NotNull LandChatEvent.MessageSource source) {
        LandChatEvent event = new LandChatEvent(this, sender, message, source);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        String senderName = sender == null ? null : Bukkit.getOfflinePlayer(sender).getName();
        String author = sender == null ? "" : (senderName != null ? senderName : sender.toString()) + ": ";
        String line = "§8[§e" + name + "§8] §f" + author + event.getMessage();
        for (UUID member : getTrustedPlayers()) {
            Player player = Bukkit.getPlayer(member);
            if (player != null) player.sendMessage(line);
        }
        return true;
    }

    /** Newest first. */
    public List<InboxMessage> getInbox() {
        return new ArrayList<>(inbox);
    }

    public List<InboxMessage> getInbox(InboxCategory category) {
        if (category == InboxCategory.ALL) return getInbox();
        List<InboxMessage> list = new ArrayList<>();
        for (InboxMessage m : inbox) {
            if (m.getCategory() == category) list.add(m);
        }
        return list;
    }

    /** Files a message in the inbox and fires {@link InboxMessageReceivedEvent}. */
    public InboxMessage sendInboxMessage(String text, InboxCategory category) {
        InboxMessage message = new InboxMessage(category, text, System.currentTimeMillis());
        inbox.add(0, message);
        Bukkit.getPluginManager().callEvent(new InboxMessageReceivedEvent(this, message));
        return message;
    }

    @Override
    public String toString() {
        return getType() + ":" + name;
    }
}
