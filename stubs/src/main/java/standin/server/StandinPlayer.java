// Stand-in server: a player that tests create and join; keeps what it is sent (chat, titles, action bars).
package standin.server;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandException;
import org.bukkit.conversations.Conversation;
import org.bukkit.conversations.ConversationAbandonedEvent;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

public final class StandinPlayer implements Player {
    /** A title shown to the player. */
    public record Title(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
    }

    private final StandinServer server;
    private final UUID uniqueId;
    private final String name;
    private volatile String displayName;
    private volatile String locale = "en_us";
    private volatile boolean op;
    private volatile boolean online;
    private volatile int level;
    private volatile float exp;
    private volatile Location location;
    private volatile long firstPlayed;
    private volatile long lastPlayed;
    private volatile long joinTick;
    private volatile long playedTicks;
    private final InetSocketAddress address;
    private final StandinPlayerInventory inventory = new StandinPlayerInventory(this);
    private final StandinInventory crafting = new StandinInventory(this, InventoryType.CRAFTING, InventoryType.CRAFTING.getDefaultSize(), null);
    private volatile StandinInventoryView openView;
    private final StandinPermissions permissions = new StandinPermissions(this, () -> op);
    private final ConversationTracker conversations = new ConversationTracker();
    private final StandinPersistentDataContainer data = new StandinPersistentDataContainer();
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final List<String> actionBars = Collections.synchronizedList(new ArrayList<>());
    private final List<Title> titles = Collections.synchronizedList(new ArrayList<>());
    private final EntityScheduler scheduler;
    private final Player.Spigot spigot = new Player.Spigot() {
        @Override
        public void sendMessage(BaseComponent component) {
            sendMessage(ChatMessageType.SYSTEM, component);
        }

        @Override
        public void sendMessage(BaseComponent... components) {
            sendMessage(ChatMessageType.SYSTEM, components);
        }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent component) {
            sendMessage(position, new BaseComponent[]{component});
        }

        @Override
        public void sendMessage(ChatMessageType position, UUID sender, BaseComponent... components) {
            sendMessage(position, components);
        }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            if (position == ChatMessageType.ACTION_BAR) {
                actionBars.add(text);
            } else {
                sendRawMessage(text);
            }
        }
    };

    /** A player with the offline-mode id for its name; call {@link StandinServer#join(StandinPlayer)} to bring it online. */
    public StandinPlayer(StandinServer server, String name) {
        this(server, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public StandinPlayer(StandinServer server, String name, UUID uniqueId) {
        this.server = Objects.requireNonNull(server, "server");
        this.name = Objects.requireNonNull(name, "name");
        this.uniqueId = Objects.requireNonNull(uniqueId, "uniqueId");
        this.displayName = name;
        // Always a loopback address with a port taken from the id's hash, where a real server
        // reports the client's connection address.
        this.address = new InetSocketAddress("127.0.0.1", 20000 + (Math.abs(uniqueId.hashCode()) % 40000));
        this.scheduler = new StandinRegionSchedulers.Entity(server.getScheduler(), this::isValid);
    }

    // ---- test side: what the player received, and acting as the player ----

    public List<String> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public List<String> getActionBars() {
        synchronized (actionBars) {
            return new ArrayList<>(actionBars);
        }
    }

    public List<Title> getTitles() {
        synchronized (titles) {
            return new ArrayList<>(titles);
        }
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /** Grants (true) or denies (false) a permission explicitly. */
    public void setPermission(String permission, boolean value) {
        permissions.set(permission, value);
    }

    public void addPermission(String permission) {
        permissions.set(permission, true);
    }

    /** Clicks a raw slot of the open view (top inventory first, then the player's own) and fires the click event. */
    public InventoryClickEvent click(int rawSlot, ClickType click) {
        try {
            return server.getScheduler().callOnMain(() -> {
                InventoryClickEvent event = new InventoryClickEvent(getOpenInventory(), rawSlot, click);
                server.getPluginManager().callEvent(event);
                return event;
            });
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Leaves the server (fires PlayerQuitEvent). */
    public void quit() {
        server.quit(this);
    }

    // ---- server side ----

    void joined(Location spawn, long tick) {
        long now = System.currentTimeMillis();
        if (firstPlayed == 0) {
            firstPlayed = now;
        }
        lastPlayed = now;
        joinTick = tick;
        if (location == null) {
            location = spawn;
        }
        openView = null;
        online = true;
    }

    void left(long tick) {
        closeInventory();
        playedTicks += Math.max(0, tick - joinTick);
        lastPlayed = System.currentTimeMillis();
        online = false;
    }

    // ---- Player ----

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getLocale() {
        return locale;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    /** Types a chat line: "/..." runs a command on the main thread, a line during a conversation answers it, else AsyncPlayerChatEvent. */
    public void chat(String msg) {
        if (msg.startsWith("/")) {
            try {
                // No PlayerCommandPreprocessEvent is fired before dispatch here, unlike a real
                // server, so listeners of that event never see these commands.
                server.getScheduler().callOnMain(() -> {
                    try {
                        server.dispatchCommand(this, msg.substring(1));
                    } catch (CommandException ex) {
                        sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
                        server.getLogger().log(Level.SEVERE, null, ex);
                    }
                    return null;
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        if (conversations.isConversing()) {
            try {
                server.getScheduler().callOnMain(() -> {
                    acceptConversationInput(msg);
                    return null;
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, msg, new LinkedHashSet<>(server.getOnlinePlayers()));
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        String line = String.format(event.getFormat(), event.getPlayer().getDisplayName(), event.getMessage());
        server.getLogger().info(ChatColor.stripColor(line));
        for (Player recipient : event.getRecipients()) {
            recipient.sendMessage(line);
        }
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // No sound is played on this server.
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        titles.add(new Title(title, subtitle, fadeIn, stay, fadeOut));
    }

    /**
     * Empty here; a real server resends the inventory contents to the client.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public float getExp() {
        return exp;
    }

    @Override
    public void setExp(float exp) {
        if (exp < 0.0F || exp > 1.0F) {
            throw new IllegalArgumentException("Experience progress must be between 0.0 and 1.0 (" + exp + ")");
        }
        this.exp = exp;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        if (level < 0) {
            throw new IllegalArgumentException("Experience level must not be negative (" + level + ")");
        }
        this.level = level;
    }

    @Override
    public boolean canSee(Player player) {
        // Nothing on this server hides players.
        return true;
    }

    @Override
    public Player.Spigot spigot() {
        return spigot;
    }

    /**
     * Only the channel registration is checked; the bytes go nowhere, where a real server sends
     * them to the client.
     */
    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin " + source.getName() + " tried to send a plugin message through the unregistered channel " + channel);
        }
    }

    // ---- HumanEntity ----

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        StandinInventoryView view = openView;
        return view != null ? view : new StandinInventoryView(this, crafting, "Crafting");
    }

    /**
     * No InventoryOpenEvent is fired here, so a listener cannot cancel the opening as it can on a
     * real server.
     */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (!online) {
            return null;
        }
        closeInventory();
        String title = inventory instanceof StandinInventory standin ? standin.getTitle() : inventory.getType().getDefaultTitle();
        StandinInventoryView view = new StandinInventoryView(this, inventory, title);
        if (inventory instanceof StandinInventory standin) {
            standin.addViewer(this);
        }
        openView = view;
        return view;
    }

    @Override
    public void closeInventory() {
        StandinInventoryView view;
        synchronized (this) {
            view = openView;
            openView = null;
        }
        if (view != null) {
            server.getPluginManager().callEvent(new InventoryCloseEvent(view));
            if (view.getTopInventory() instanceof StandinInventory standin) {
                standin.removeViewer(this);
            }
        }
    }

    // ---- Entity ----

    @Override
    public Location getLocation() {
        Location l = location;
        return l == null ? null : l.clone();
    }

    @Override
    public World getWorld() {
        Location l = location;
        return l == null ? null : l.getWorld();
    }

    /**
     * Unlike a real server, no PlayerTeleportEvent is fired and the cause is ignored; the location
     * is just replaced.
     */
    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        if (location == null || location.getWorld() == null) {
            return false;
        }
        this.location = location.clone();
        return true;
    }

    @Override
    public boolean isValid() {
        return online;
    }

    @Override
    public EntityScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        // Nothing on this server sets metadata.
        return false;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public void setAI(boolean ai) {
        // This server does not simulate AI.
    }

    // ---- OfflinePlayer ----

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return firstPlayed != 0 && firstPlayed != lastPlayed;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public long getLastPlayed() {
        return lastPlayed;
    }

    /**
     * The statistic argument is ignored, so any statistic gives the play time, even one Bukkit
     * rejects for lacking a block or entity type.
     */
    @Override
    public int getStatistic(Statistic statistic) {
        // Only PLAY_ONE_MINUTE is kept: ticks played over all sessions.
        return (int) (playedTicks + (online ? server.getScheduler().getCurrentTick() - joinTick : 0));
    }

    // ---- CommandSender, permissions ----

    @Override
    public void sendMessage(String message) {
        if (message != null && !conversations.isConversingModally()) {
            sendRawMessage(message);
        }
    }

    @Override
    public void sendRawMessage(String message) {
        if (message != null && online) {
            messages.add(message);
        }
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        this.op = value;
    }

    @Override
    public boolean hasPermission(String name) {
        return permissions.hasPermission(name);
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return permissions.getEffectivePermissions();
    }

    // ---- Conversable ----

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

    @Override
    public boolean equals(Object o) {
        return o instanceof StandinPlayer other && other.uniqueId.equals(uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return "StandinPlayer{name=" + name + "}";
    }
}
