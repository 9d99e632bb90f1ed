/*
 * Holds the state of one cached player: a permission map, the player's trust groups, active chunk
 * visualisations, the open menu, a chat input prompt, typed sub-command inputs and the current and
 * previous teleport destinations. The Bukkit Player handle is looked up at construction and can be
 * replaced through setPlayer, and several methods fall back to defaults or do nothing while it is
 * null. Messages go to the live player when connected, or can be forwarded to an ExternalPlayer
 * from the cache manager. onLogout tears down visualisations, menu, prompt and pending teleport,
 * and subclasses supply group holders, territory handling and hooks such as onPlayerSet and
 * getMaxVisualisations.
 */
package me.selsarel.landsdiscordbot.cache.player;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.commands.adapter.TabCompletion;
import me.selsarel.landsdiscordbot.core.command.base.BaseCommand;
import me.selsarel.landsdiscordbot.language.Language;
import me.selsarel.landsdiscordbot.menu.base.Menu;
import me.selsarel.landsdiscordbot.menu.base.MenuState;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;
import me.selsarel.landsdiscordbot.core.gui.menu.files.BedrockGui;
import me.selsarel.landsdiscordbot.framework.gui.menu.bedrock.FormPlayer;
import me.selsarel.landsdiscordbot.permission.PermissionValue;
import me.selsarel.landsdiscordbot.prompt.PromptBase;
import me.selsarel.landsdiscordbot.teleport.TeleportTask;
import me.selsarel.landsdiscordbot.server.ServerInfo;
import me.selsarel.landsdiscordbot.actor.PlayerActor;
import com.google.common.base.Preconditions;
import me.selsarel.landsdiscordbot.core.service.menu.Territory;
import me.selsarel.landsdiscordbot.core.service.menu.item.MenuItemHandler;
import me.selsarel.landsdiscordbot.core.service.value.parser.LocalizedStringTranslator;
import me.selsarel.landsdiscordbot.core.service.value.translator.PlaceholderTranslator;
import me.selsarel.landsdiscordbot.core.region.group.GroupRegistry;
import me.selsarel.landsdiscordbot.core.region.group.GroupTrust;
import me.selsarel.landsdiscordbot.core.region.group.TrustGroup;
import me.selsarel.landsdiscordbot.util.TextUtil;
import me.selsarel.landsdiscordbot.core.view.ChunkView;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CachedPlayer extends AbstractSender implements PlayerActor {

    private TabCompletion tabCompletion;
    /**
     * setPermission, removePermission and getPermission lowercase the node through
     * TextUtil.toLower, while hasPermission looks the string up exactly as given.
     */
    private final Map<String, PermissionValue> permissions = new HashMap<>();
    /**
     * Iterators of this list work on a snapshot, so the scan in addVisualisation and the forEach
     * in onLogout are not disturbed when entries are added or removed meanwhile.
     */
    protected final CopyOnWriteArrayList<ChunkView> visualisations = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the command instance; getSubCommandInput fails if nothing was stored for that
     * instance.
     */
    private final Map<BaseCommand, String> subCommandInputs = new HashMap<>();

    protected PromptBase<?> inputPrompt;
    protected Menu<?, ?, ?, ?> openMenu;
    protected Player player;
    protected @Nullable TeleportTask destination;
    /**
     * Set only by setDestination, to the destination it replaced when that one had not succeeded.
     */
    private @Nullable TeleportTask previousDestination;

    @NotNull
    protected final List<TrustGroup> groups = new ArrayList<>();

    /**
     * True only while openMenu is inside player.openInventory; closeMenu reads it to decide
     * whether to schedule the inventory refresh.
     */
    private boolean ignoreCloseEvent;

    /**
     * The Player may be null here when the uuid is not online; the group list is seeded from
     * GroupRegistry only when it returns a collection.
     */
    public CachedPlayer(@NotNull UUID uuid, @NotNull ServerInfo serverData) {
        super(uuid, serverData);
        this.player = Bukkit.getPlayer(uuid);

        Collection<TrustGroup> val = GroupRegistry.getGroups(uuid);
        if (val != null) {
            groups.addAll(val);
        }
    }

    /**
     * Shorthand for the full sendMessage with timings 5, 40 and 2, no last-message check and no
     * forwarding to an external player.
     */
    public final Object sendMessage(String msg, String[] p, String[] v) {
        return sendMessage(msg, p, v, 5, 40, 2, false, false);
    }

    @Override
    @NotNull
    public String getName() {
        // Uses the live player's name while connected, otherwise the name kept in the player data
        // cache.
        return isConnected() ? getPlayer().getName() : CorePlugin.getInstance().getPlayerDataCache().getName(uuid);
    }

    @Override
    @NotNull
    public String getServerName() {
        return "player";
    }

    public boolean hasPermission(String perm) {
        return permissions.containsKey(perm);
    }

    @Override
    @NotNull
    public CommandSender getSender() {
        return player;
    }

    public CachedPlayer(@NotNull Player player, @NotNull ServerInfo serverData) {
        this(player.getUniqueId(), serverData);
    }

    public final boolean isInCache() {
        return PlayerInfo.isNpcId(uuid);
    }

    /**
     * Relies on isOnline, so it throws when the cache manager holds no entry for this uuid.
     */
    public final void requireCached() {
        if (!isOnline()) {
            throw new IllegalStateException("Player not cached");
        }
    }

    @Override
    public final boolean isConsole() {
        return false;
    }

    public void setTabCompletion(TabCompletion cachedTabCompletion) {
        this.tabCompletion = cachedTabCompletion;
    }

    /**
     * Duplicates are found with equals; only a newly added group is registered with GroupRegistry,
     * and a duplicate returns false without touching the registry.
     */
    public final boolean addGroup(@NotNull TrustGroup group) {
        Preconditions.checkNotNull(group, "group");

        if (groups.contains(group)) {
            return false;
        }

        groups.add(group);
        GroupRegistry.register(group);
        return true;
    }

    /**
     * Nothing happens unless the group was in the list; then it is disabled, every holder pointing
     * at it is set to no group, and only after that is the region setting updated.
     */
    public final void removeGroup(@NotNull TrustGroup group) {
        if (groups.remove(group)) {
            group.disableAsync();

            for (GroupTrust groupHolder : getGroupHolders()) {
                if (group.equals(groupHolder.getGroup())) {
                    groupHolder.setGroup((TrustGroup) null);
                }
            }

            CorePlugin.getInstance().getRegionApi().setSetting(this, group);
        }
    }

    public CompletableFuture<Void> clearGroups() {
        // Iterates a copy so the loop is unaffected if disabling changes groups; the list itself
        // is not emptied here and the returned future is already complete.
        new ArrayList<>(groups).forEach(TrustGroup::disableAsync);
        return CompletableFuture.completedFuture(null);
    }

    @NotNull
    public final TrustGroup getGroup() {
        // When the registry has no default group, a new "Default" group is created; it is enabled
        // only if addGroup accepted it, so if an equal group is already listed the new object is
        // returned without being enabled.
        TrustGroup group = GroupRegistry.getDefaultGroup(uuid);
        if (group == null) {
            group = new TrustGroup("Default", uuid, true);

            if (addGroup(group)) {
                group.enableAsync();
            }
        }

        return group;
    }

    protected abstract Collection<? extends GroupTrust> getGroupHolders();

    @Nullable
    public final TrustGroup getGroupByName(@NotNull String plainName) {
        Preconditions.checkNotNull(plainName, "name");

        for (TrustGroup group : groups) {
            // Colour codes are stripped before a case-insensitive compare, so a display name of
            // "§aBuilders" matches "builders"; the first match in list order wins.
            if (ChatColor.stripColor(group.getDisplayName()).equalsIgnoreCase(plainName)) {
                return group;
            }
        }

        return null;
    }

    public TabCompletion getTabCompletion() {
        return tabCompletion;
    }

    @NotNull
    public final List<? extends MenuItemHandler> getGroups() {
        // Returns the live list rather than a copy.
        return groups;
    }

    @NotNull
    public JsonObject toJsonObject() {
        JsonObject jsonObject = new JsonObject();

        JsonObject server = new JsonObject();
        server.addProperty("name", serverData.getServerName());
        server.addProperty("online", isConnected());
        jsonObject.add("server", server);

        return jsonObject;
    }

    /**
     * Groups whose toGroupJson returns null are left out. The key is the group id as text.
     */
    @NotNull
    public final JsonObject groupsToJson() {
        JsonObject jg = new JsonObject();
        groups.forEach(group -> {
            JsonObject jsonObject = group.toGroupJson();
            if (jsonObject == null) return;

            jg.add(String.valueOf(group.id), jsonObject);
        });

        return jg;
    }

    /**
     * Returns true in both cases, and a view that is already present is not added twice. With the
     * default limit of 1, one existing view is always evicted before the new one is added.
     */
    public boolean addVisualisation(ChunkView visualisable, boolean onStopMsg) {
        if (visualisations.contains(visualisable)) {
            return true;
        }

        // at the limit, drop the non-infinite visualisation with the lowest offset, else the oldest one
        if (visualisations.size() >= getMaxVisualisations()) {
            ChunkView lowest = null;

            for (ChunkView visualisation : getVisualisations()) {
                // Keeps the smallest offset, and on ties the earlier entry. For example, offsets 3
                // (infinite), 5 and 2 select the view with offset 2; if every view is infinite,
                // the first in the list is removed instead.
                if (lowest != null && visualisation.getHeightOffset() >= lowest.getHeightOffset()) {
                    continue;
                }

                if (visualisation.isInfinite()) {
                    continue;
                }

                lowest = visualisation;
            }

            if (lowest != null) {
                removeVisualisation(lowest, onStopMsg);
            } else {
                removeVisualisation(visualisations.get(0), onStopMsg);
            }
        }

        visualisations.add(visualisable);
        return true;
    }

    public void clearPermissions() {
        permissions.clear();
    }

    /**
     * The menu is saved and marked closed before the reference is cleared. The inventory refresh
     * then runs 50 ms later unless this close happens during openMenu's openInventory call.
     */
    public void closeMenu() {
        if (openMenu == null) {
            return;
        }

        openMenu.saveIfNeeded();
        openMenu.setState(MenuState.CLOSED);
        openMenu = null;

        if (!ignoreCloseEvent) {
            CorePlugin.getScheduler().runTaskDelayed(() -> player.updateInventory(), 50, TimeUnit.MILLISECONDS);
        }
    }

    public PromptBase<?> getInputPrompt() {
        return inputPrompt;
    }

    @Nullable
    public TeleportTask getDestination() {
        return destination;
    }

    /**
     * Example: if the old destination has not succeeded and clearUnsafeDest is false, it becomes
     * previousDestination; if it succeeded or was null, previousDestination becomes null. Passing
     * true always clears it.
     */
    public void setDestination(@Nullable TeleportTask destination, boolean clearUnsafeDest) {
        if (clearUnsafeDest) {
            previousDestination = null;
        } else {
            previousDestination = this.destination == null || this.destination.isSuccess() ? null : this.destination;
        }

        this.destination = destination;
    }

    @NotNull
    public String getSubCommandInput(@NotNull BaseCommand subCommand) {
        // Throws a NullPointerException naming the full command when no input was stored for this
        // command instance.
        return Objects.requireNonNull(subCommandInputs.get(subCommand), "inserted input not available for sub command: " + subCommand.getFullCommand(getSender()));
    }

    @Nullable
    public TeleportTask getPreviousDestination() {
        return previousDestination;
    }

    public int getMaxVisualisations() {
        // Default limit used by addVisualisation; subclasses may override it to allow more views
        // at once.
        return 1;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the uuid, so two instances for the same player compare equal.
        if (!(obj instanceof CachedPlayer)) {
            return false;
        }

        return ((CachedPlayer) obj).uuid.equals(uuid);
    }

    public PermissionValue getPermission(String perm) {
        perm = TextUtil.toLower(perm);
        // Unknown nodes yield a Limited value of 0 instead of null.
        return permissions.getOrDefault(perm, new PermissionValue.Limited(0));
    }

    public Menu<?, ?, ?, ?> getOpenMenu() {
        return openMenu;
    }

    public PermissionValue lookupPermission(String perm) {
        return CorePlugin.getInstance().getPermissionHandler().getPermissionValue(player, perm);
    }

    @Override
    @NotNull
    public Language getMessageManager() {
        return Language.forLocale(getLocale());
    }

    @Override
    public PlaceholderTranslator getOwnSettings() {
        return BedrockGui.forPlayer(this);
    }

    @Override
    public PlaceholderTranslator getDefaultSettings() {
        return FormPlayer.forActor(this);
    }

    @Override
    @NotNull
    public Locale getLocale() {
        // Bukkit locales use underscores, such as "en_US", which become "en-US" for
        // forLanguageTag. NoSuchMethodError covers server APIs without Player.getLocale.
        if (player == null) {
            return Language.defaultLocale;
        }

        try {
            return Locale.forLanguageTag(player.getLocale().replace('_', '-'));
        } catch(NoSuchMethodError ex) {
            return Language.defaultLocale;
        }
    }

    @Nullable
    public final Player getOnlinePlayer() {
        // A fresh lookup, unlike getPlayer, which returns the handle stored in this object.
        return Bukkit.getPlayer(uuid);
    }

    @Override
    public final Player getPlayer() {
        return player;
    }

    public final boolean hasPlayer() {
        return player != null;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public abstract void setTerritory(@NotNull Territory territory);

    public Collection<? extends ChunkView> getVisualisations() {
        return visualisations;
    }

    public final void closeOpenMenu() {
        if (openMenu != null) {
            openMenu.closeForPlayer();
        }
    }

    @Override
    public final boolean isOnline() {
        // True only when the cache manager's entry for this uuid equals this object; a null result
        // compares false. This is about the cache, while isConnected is about the Bukkit
        // connection.
        return this.equals(CorePlugin.getInstance().getPlayerCacheManager().findPlayerData(uuid));
    }

    public boolean isConnected() {
        return player != null && player.isOnline();
    }

    public void setPlayer(@NotNull Player player) {
        // onPlayerSet runs after the new handle is stored, so subclass overrides see it.
        this.player = Objects.requireNonNull(player, "Player can't be null");
        onPlayerSet();
    }

    protected void onPlayerSet() {

    }

    /**
     * Order: the disconnect is recorded in the player data, then every visualisation is stopped
     * without a message, then the menu and prompt are closed and cleared, and finally a pending
     * teleport fails with FAILURE_LOGOUT.
     */
    public void onLogout() {
        CorePlugin.getInstance().getPlayerDataCache().getData(uuid).onDisconnect();

        visualisations.forEach(v -> v.onStop(false));

        if (openMenu != null) {
            openMenu.closeForPlayer();
            openMenu = null;
        }

        if (inputPrompt != null) {
            inputPrompt.close(false, 0);
            inputPrompt = null;
        }

        TeleportTask destination = getDestination();
        if (destination != null) {
            // The destination field itself is left as it is here.
            destination.finish(TeleportTask.TeleportResult.FAILURE_LOGOUT, true);
        }
    }

    /**
     * Only ChestMenu opens a real inventory; other menus are just recorded and marked OPEN. Any
     * previously open menu reference is overwritten without being closed here.
     */
    public boolean openMenu(Menu<?, ?, ?, ?> menu) {
        if (player == null) {
            return false;
        }

        menu.setState(MenuState.OPENING);

        boolean isVanilla = menu instanceof ChestMenu;
        if (isVanilla) {
            // opening a new inventory closes the previous one; suppress the delayed inventory refresh meanwhile
            ignoreCloseEvent = true;
            player.openInventory(((ChestMenu) menu).getInventory());
            ignoreCloseEvent = false;
        }

        openMenu = menu;
        menu.setState(MenuState.OPEN);

        return true;
    }

    /**
     * A successful removal also closes any active input prompt, although the inputPrompt field is
     * not cleared here; removal of a view that is not present returns false without side effects.
     */
    public boolean removeVisualisation(ChunkView visualisable, boolean msg) {
        if (visualisations.remove(visualisable)) {
            visualisable.onStop(msg);

            if (inputPrompt != null) {
                inputPrompt.close(true, 0);
            }

            return true;
        }

        return false;
    }

    public final void sendPrefixedMessage(@NotNull String msg) {
        if (player != null) {
            player.sendMessage(Language.getDefaultInstance().getPrefix() + org.bukkit.ChatColor.GRAY + msg);
        }
    }

    public void removeVisualisationsOfType(ChunkView.ViewMode type) {
        // Unlike removeVisualisation, onStop is not called on the removed views.
        visualisations.removeIf(v -> v.getType() == type);
    }

    @Override
    public Object sendMessage(String message, @Nullable String[] p, @Nullable String[] v, int in, int stay, int out, boolean checkLastMsg, boolean allowRedis) {
        // When not connected, the message is forwarded only if allowRedis is set and an
        // ExternalPlayer exists, with forwarding kept on; otherwise the result is null.
        if (!isConnected()) {
            if (allowRedis) {
                ExternalPlayer pd = getCachedPlayer();
                if (pd != null) {
                    return pd.sendMessage(message, p, v, in, stay, out, checkLastMsg, true);
                }
            }

            return null;
        }

        me.selsarel.landsdiscordbot.language.BaseCommand msg = prepareMessage(message, checkLastMsg, p, v);
        // A null result from prepareMessage means nothing is sent.
        if (msg == null) {
            return null;
        }

        return msg.runPlayerPaged(player, p, v, in, stay, out);
    }

    @Nullable
    public ExternalPlayer getCachedPlayer() {
        return CorePlugin.getInstance().getPlayerCacheManager().getExternalPlayer(uuid);
    }

    public void clearInputPrompt(@NotNull PromptBase<?> inputPrompt) {
        // Clears only when the given prompt is the current one, so a finished older prompt cannot
        // clear a newer one.
        if (inputPrompt.equals(this.inputPrompt)) {
            this.inputPrompt = null;
        }
    }

    public void setInputPrompt(@Nullable PromptBase<?> chatAction) {
        // Any previous prompt is replaced without being closed; start runs after assignment, so
        // the new prompt is already current while it starts.
        this.inputPrompt = chatAction;

        if (chatAction != null) {
            chatAction.start();
        }
    }

    public void setSubCommandInput(@NotNull BaseCommand subCommand, @NotNull String input) {
        subCommandInputs.put(subCommand, Objects.requireNonNull(input, "input can't be null"));
    }

    public Collection<String> getPermissionKeys() {
        return permissions.keySet();
    }

    public void removePermission(String perm) {
        permissions.remove(TextUtil.toLower(perm));
    }

    public void setPermission(String perm, PermissionValue value) {
        // A null value is rejected before the lowercased node is stored, replacing any earlier
        // value.
        Preconditions.checkNotNull(value, "numberedPermResponse");
        permissions.put(TextUtil.toLower(perm), value);
    }

    public boolean hasNoPermissions() {
        return permissions.isEmpty();
    }

    @NotNull
    @Override
    public JsonElement toJson() {
        return toJsonObject();
    }

    @NotNull
    @Override
    public LocalizedStringTranslator getParentGroup() {
        // The parent is the Language chosen for this player's locale.
        return getMessageManager();
    }
}
