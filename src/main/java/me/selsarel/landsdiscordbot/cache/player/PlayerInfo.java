/*
 * Caches one player's data, keyed by UUID: a profile holding the name and skin, a head item built
 * from that skin, progress counters per reward, the logout time and the play time so far. An
 * instance is built either from a stored JSON object or from a UUID plus an optional name and
 * skin, and toJson writes back the keys the JSON constructor reads. Whether the player is online
 * is asked of Bukkit on each call. startSession or getPlayTime sets a session clock;
 * updatePlayTime adds the elapsed seconds to playTime, and onDisconnect stamps the logout.
 * fetchProfile queries a configured profile URL, renames through setName and picks a skin from the
 * skin providers or from the response's textures property.
 */
package me.selsarel.landsdiscordbot.cache.player;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.core.storage.PlayerCacheManager;
import me.selsarel.landsdiscordbot.item.ItemUtils;
import me.selsarel.landsdiscordbot.skins.SkinProvider;
import me.selsarel.landsdiscordbot.tasks.TimeRewardTask;
import me.selsarel.landsdiscordbot.util.NetUtils;
import me.selsarel.landsdiscordbot.core.time.TimeUtil;
import me.selsarel.landsdiscordbot.core.time.KeyFormatter;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PlayerInfo {
    /**
     * One shared head item that every instance starts with; updateHead replaces an instance's head
     * only when it gets a skin URL.
     */
    private static final ItemStack defaultHead = new ItemStack(Material.PLAYER_HEAD);
    /**
     * Seconds of progress per reward permission id. addProgress raises every id listed in
     * TimeRewardTask.permissionIds, resetProgress zeroes one id, and toJson saves only non-zero
     * entries.
     */
    private final Map<String, Long> progress = new HashMap<>();
    private final UUID uuid;
    /**
     * Starts at epoch zero, so a player never fetched, or never loaded with both a name and a
     * skin, ranks as least recent in compareTo.
     */
    private final Timestamp lastUpdated = new Timestamp(0);
    protected ItemStack head = defaultHead;
    /**
     * Epoch milliseconds of the last logout; 0 means unknown, and getLogoutTime fills it in
     * lazily.
     */
    private long logoutTime;
    private static final URL defaultSkinUrl;
    /**
     * Cleared when the profile lookup answers 204 (no content).
     */
    private boolean shouldUpdate = true;
    private boolean nameResolved;
    /**
     * Set once getPlayTime has read the server statistic; until then isSessionActive is false, so
     * updatePlayTime adds nothing unless forced.
     */
    private boolean statsLoaded;
    private long playTime = 0;
    /**
     * setName replaces this profile instead of renaming it, so the skin has to be carried across
     * by hand there.
     */
    private PlayerProfile profile;
    public static final String UNRESOLVED_NAME = "unresolved";

    /**
     * The "id" and "name" keys must be present; "skin", "progress" and "logout" are optional and
     * default to no skin, no progress and 0. A name equal to UNRESOLVED_NAME still leaves the
     * player unresolved.
     */
    public PlayerInfo(JsonObject jsonObject) {
        this(UUID.fromString(jsonObject.get("id").getAsString()),
                jsonObject.get("name").getAsString(),
                jsonObject.has("skin") ? jsonObject.get("skin").getAsString() : null,
                true);

        if (jsonObject.has("progress")) {
            JsonObject rewards = jsonObject.getAsJsonObject("progress");

            for (Map.Entry<String, JsonElement> entry : rewards.entrySet()) {
                // Each progress value must be numeric, because getAsLong throws otherwise.
                progress.put(entry.getKey(), entry.getValue().getAsLong());
            }
        }

        if (jsonObject.has("logout")) {
            this.logoutTime = jsonObject.get("logout").getAsLong();
        } else {
            logoutTime = 0;
        }

        // Runs again once progress and logout are loaded, so an online player's session clock and
        // name are set up last.
        refreshOnline();
    }

    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    /**
     * For an online player, starts the session clock and syncs the name from the live player.
     */
    private void refreshOnline() {
        Player player = getPlayer();
        if (player != null) {
            startSession(player);
        }
    }

    public final boolean isNameResolved() {
        return nameResolved;
    }

    public PlayerInfo(UUID uuid, @Nullable String name, boolean isNameResolved) {
        this(uuid, name, null, isNameResolved);
    }

    /**
     * The name is shortened with KeyFormatter.format to a limit of 16. A malformed skull URL only
     * logs a warning and leaves the default head. lastUpdated is stamped only when both a skull
     * and a name are given.
     */
    protected PlayerInfo(UUID uuid, @Nullable String name, @Nullable String skull, boolean isNameResolved) {
        Objects.requireNonNull(uuid, "UUID can't be null");
        this.uuid = uuid;

        // For example, ("Alex", true) is resolved, while (null, true), ("unresolved", true) and
        // ("Alex", false) are not.
        this.nameResolved = isNameResolved && name != null && !name.equals(UNRESOLVED_NAME);
        this.profile = CorePlugin.getPlatform().createProfile(uuid, name == null ? UNRESOLVED_NAME : KeyFormatter.format(name, 16));

        if (skull != null) {
            try {
                URL url = new URL(skull);
                profile.getTextures().setSkin(url);
                updateHead(url);
            } catch (MalformedURLException e) {
                CorePlugin.logWarning("Invalid skin URL for player: " + uuid.toString() + " URL: " + skull);
            }

            if (name != null) {
                this.lastUpdated.setTime(System.currentTimeMillis());
            }
        }

        refreshOnline();
    }

    /**
     * Zero or negative amounts are ignored. An id with no counter yet starts at the amount: with
     * {a:30}, ids [a,b] and 10 seconds, the result is {a:40, b:10}.
     */
    public void addProgress(long seconds) {
        if (seconds < 1) {
            return;
        }

        for (String permId : TimeRewardTask.permissionIds) {
            if (progress.containsKey(permId)) {
                progress.replace(permId, progress.get(permId) + seconds);
            } else {
                progress.put(permId, seconds);
            }
        }
    }

    /**
     * Returns 1 when this entry should win. A resolved name beats an unresolved one; between two
     * of the same kind, the later lastUpdated wins, and equal stamps give 0.
     */
    public int compareTo(@NotNull PlayerInfo playerData) {
        // only ones with a valid name are prioritized
        if (!playerData.nameResolved) {
            if (this.nameResolved) {
                return 1;
            }
        } else if (!this.nameResolved) {
            return -1;
        }

        // more updated user is prioritized
        if (playerData.lastUpdated.before(this.lastUpdated)) {
            return 1;
        }

        if (playerData.lastUpdated.after(this.lastUpdated)) {
            return -1;
        }

        return 0;
    }

    /**
     * The first call seeds playTime from PLAY_ONE_MINUTE, which counts ticks at 20 per second;
     * later calls add the current session through updatePlayTime. For example, 72000 ticks gives
     * 3600 s, which is 60 in MINUTES.
     */
    public long getPlayTime(TimeUnit timeUnit) {
        // load stored data
        if (!statsLoaded) {
            Player player = Bukkit.getPlayer(this.uuid);

            if (player == null) {
                // An offline player has no running session, so the session clock is left as it is.
                this.playTime = (Bukkit.getOfflinePlayer(this.uuid).getStatistic(Statistic.PLAY_ONE_MINUTE) / 20);
            } else {
                this.playTime = (player.getStatistic(Statistic.PLAY_ONE_MINUTE) / 20);
                // The statistic already covers the session so far, so counting restarts from now.
                sessionStart = System.currentTimeMillis();
            }

            statsLoaded = true;
        } else {
            updatePlayTime(false);
        }

        return timeUnit.convert(playTime, TimeUnit.SECONDS);
    }

    @NotNull
    public final PlayerProfile getProfile() {
        return profile;
    }

    @NotNull
    public ItemStack getHead() {
        return head;
    }

    public Timestamp getLastUpdated() {
        return lastUpdated;
    }

    public long getLastLogout() {
        return getLogoutTime(true);
    }

    /**
     * When the logout time is unknown, an offline player takes Bukkit's last-played time if they
     * have played before. An online player stores now, and later calls keep that first value until
     * markLogout overwrites it. With correctMapDelete and still no data, now is returned without
     * being stored, so the next call checks again; without it, 0 is returned.
     */
    public long getLogoutTime(boolean correctMapDelete) {
        if (logoutTime == 0) {
            Player player = Bukkit.getPlayer(this.uuid);

            if (player == null) {
                // offline, use the last played time
                OfflinePlayer op = Bukkit.getOfflinePlayer(this.uuid);
                if (op.hasPlayedBefore()) {
                    this.logoutTime = op.getLastPlayed();
                }

                // if there is no data, we can assume that the player logged in that moment
                if (correctMapDelete) {
                    if (this.logoutTime == 0) {
                        return System.currentTimeMillis();
                    }
                }
            } else {
                logoutTime = System.currentTimeMillis();
            }
        }

        return logoutTime;
    }

    /**
     * Prefers the live name of an online player, then the profile name; it never returns null.
     */
    @NotNull
    public String getName() {
        Player p = Bukkit.getPlayer(this.uuid);
        if (p != null) {
            // return actual player name
            return p.getName();
        }

        String n = this.profile.getName();
        return n == null ? PlayerInfo.UNRESOLVED_NAME : n;
    }

    @Nullable
    public Player getPlayer() {
        return Bukkit.getPlayer(this.uuid);
    }

    public long getProgress(String id) {
        return this.progress.getOrDefault(id, 0L);
    }

    @NotNull
    public UUID getUuid() {
        return uuid;
    }

    public final void onDisconnect() {
        markLogout();
    }

    /**
     * Epoch milliseconds at which play-time counting last restarted; 0 means no session has
     * started.
     */
    private long sessionStart = 0;

    static {
        try {
            defaultSkinUrl = new URL("https://textures.minecraft.net/texture/31f477eb1a7beee631c2ca64d06f8f68fa93a3386d04452ab27f43acdf1b60cb");
        } catch (MalformedURLException e) {
            // A malformed constant would abort class initialization.
            throw new RuntimeException(e);
        }
    }

    /**
     * setName may replace the profile and notify the role callback when the live name differs from
     * the cached one.
     */
    public final void startSession(Player player) {
        sessionStart = System.currentTimeMillis();
        setName(player.getName());
    }

    public void resetProgress(String id) {
        progress.put(id, 0L);
    }

    public boolean isValid() {
        return isRealPlayer();
    }

    /**
     * Filters out the unresolved marker, the name "Steve" and the two reserved UUIDs from
     * PlayerCacheManager.
     */
    private boolean isRealPlayer() {
        String name = getName();

        return !name.equals(PlayerInfo.UNRESOLVED_NAME)
                && !name.equals("Steve")
                && !uuid.equals(PlayerCacheManager.CONSOLE_UUID)
                && !uuid.equals(PlayerCacheManager.SERVER_UUID);
    }

    /**
     * Needs a resolved, real player whose last logout was under 7 days ago, as measured by
     * TimeUtil.elapsedSince in "d" units. getLastLogout treats an unknown logout as now, so such a
     * player counts as active.
     */
    public boolean isRecentlyActive() {
        if (!nameResolved) {
            return false;
        }

        if (!isRealPlayer()) {
            return false;
        }

        long logout = getLastLogout();
        return TimeUtil.elapsedSince(logout, "d") < 7;
    }

    /**
     * "logout" holds the raw field, so it is 0 until getLogoutTime or markLogout fills it.
     * Progress is written only once permissionTimes is loaded, only for non-zero entries whose id
     * is a key there, and the whole object is left out when it would be empty.
     */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("id", getUuid().toString());
        o.addProperty("name", getName());
        o.addProperty("logout", logoutTime);

        URL skinURL = getSkinUrl();
        if (skinURL != null) {
            o.addProperty("skin", skinURL.toString());
        }

        if (TimeRewardTask.permissionTimes != null) {
            JsonObject rewards = new JsonObject();

            for (Map.Entry<String, Long> entry : progress.entrySet()) {
                if (entry.getValue() != 0) {
                    if (TimeRewardTask.permissionTimes.containsKey(entry.getKey())) {
                        rewards.addProperty(entry.getKey(), entry.getValue());
                    }
                }
            }

            if (rewards.size() != 0) {
                o.add("progress", rewards);
            }
        }

        return o;
    }

    @Override
    public String toString() {
        return "PlayerInfo{id=\"" + uuid.toString() + "\",current-name=\"" + this.getName() + "}";
    }

    /**
     * A null URL leaves the current head untouched.
     */
    private void updateHead(@Nullable URL url) {
        if (url != null) {
            this.head = ItemUtils.materialOrSkull(url.toString());
        }
    }

    public boolean getShouldUpdate() {
        return shouldUpdate;
    }

    /**
     * Only the URL paths are compared, so the same texture path on another host counts as
     * unchanged and returns false. Otherwise the skin is written into the textures, the textures
     * are set back on the profile and the head is rebuilt.
     */
    public final boolean applySkin(@NotNull URL url) throws ConcurrentModificationException {
        PlayerTextures playerTextures = this.profile.getTextures();
        URL prev = playerTextures.getSkin();
        if (prev != null) {
            if (prev.getPath().equals(url.getPath())) {
                return false;
            }
        }
        playerTextures.setSkin(url);
        profile.setTextures(playerTextures);

        updateHead(url);
        return true;
    }

    /**
     * Checks only the text prefix, the first three groups being all zeros.
     */
    public static boolean isNpcId(UUID uuid) {
        // all npcs start with 00000000-0000-0000
        // all players follow the default pattern like: xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx

        return uuid.toString().startsWith("00000000-0000-0000");
    }

    public final boolean isNpc() {
        return isNpcId(this.uuid);
    }

    public final void refreshTimestamp() {
        lastUpdated.setTime(System.currentTimeMillis());
    }

    /**
     * Bundles the raw HTTP response with whether the name and the skin changed.
     */
    public static final class UpdateResult {
        public final NetUtils.HttpResponse response;
        public final boolean nameChanged;
        public final boolean skinChanged;

        public UpdateResult(NetUtils.HttpResponse response, boolean nameChanged, boolean skinChanged) {
            this.response = response;
            this.nameChanged = nameChanged;
            this.skinChanged = skinChanged;
        }
    }

    /**
     * lastUpdated is stamped before the request, so even a failed lookup counts as fresh in
     * compareTo. The URL is the configured "general.profile-url" followed by the dashless UUID and
     * "?unsigned=false"; for 123e4567-e89b-12d3-a456-426614174000 that is
     * "123e4567e89b12d3a456426614174000".
     */
    public UpdateResult fetchProfile(boolean disconnect) throws Exception {
        refreshTimestamp();

        NetUtils.HttpResponse responseData = NetUtils.httpGet(CorePlugin.getInstance().getConfiguration().getString("general.profile-url") + uuid.toString().replace("-", "") + "?unsigned=false", disconnect);
        boolean nameChanged = false;
        boolean skinChanged = false;

        switch (responseData.status) {
            // success
            case 200:
                JsonElement jsonElement = JsonParser.parseString(responseData.body);
                if (!jsonElement.isJsonNull()) {
                    JsonObject main = jsonElement.getAsJsonObject();

                    if (setName(main.get("name").getAsString())) {
                        nameChanged = true;
                    }

                    boolean setSkin = false;

                    // Only the first provider that returns a non-null URL is tried; the loop
                    // breaks after it even when applySkin threw. skinChanged is set only by the
                    // textures fallback below.
                    for (SkinProvider provider : SkinProvider.PROVIDERS) {
                        URL url = provider.getSkinUrl(this.uuid);
                        if (url == null) {
                            continue;
                        }

                        try {
                            applySkin(url);
                            setSkin = true;
                        } catch (ConcurrentModificationException ignored) {
                            // do not log this exception
                        } catch (IllegalArgumentException ex) {
                            // invalid skin url
                            CorePlugin.logWarning("Got invalid player head texture. This is not a plugin issue. You likely use some sort of "
                                    + "authlib-injector, which is not compatible with your server API. Error: " + ex.getMessage());
                        }
                        break;
                    }

                    // fall back to the textures property of the profile response
                    if (!setSkin) {
                        // Takes the first property whose name is "textures", ignoring case; if
                        // that property has no value, val stays null and no skin is applied.
                        String val = null;
                        JsonArray props = main.getAsJsonArray("properties");

                        for (JsonElement prop : props) {
                            JsonObject obj = prop.getAsJsonObject();
                            if (!obj.has("name") || !obj.get("name").getAsString().equalsIgnoreCase("textures")) {
                                continue;
                            }

                            if (obj.has("value")) {
                                val = obj.get("value").getAsString();
                            }

                            break;
                        }

                        if (val != null) {
                            // The value is Base64-encoded JSON; the skin URL sits at
                            // textures.SKIN.url.
                            byte[] decodedBytes = Base64.getDecoder().decode(val);
                            JsonObject obj = JsonParser.parseString(new String(decodedBytes)).getAsJsonObject();

                            String url = obj.get("textures").getAsJsonObject()
                                    .get("SKIN").getAsJsonObject()
                                    .get("url").getAsString();

                            try {
                                if (applySkin(new URL(url))) {
                                    skinChanged = true;
                                }
                            } catch (ConcurrentModificationException ignored) {

                            }
                        }
                    }
                }

                break;

            // A profile that does not exist stops further updates through shouldUpdate.
            case 204:
                // no content
                // the profile lookup returned no data, the profile does not exist
                setShouldUpdate(false);
                break;

            default:
                // something happened
                break;
        }

        return new UpdateResult(responseData, nameChanged, skinChanged);
    }

    @Nullable
    private URL getSkinUrl() {
        return this.profile.getTextures().getSkin();
    }

    /**
     * Falls back to the fixed default skin when the profile has none.
     */
    @NotNull
    public final URL getSkinOrDefault() {
        URL url = getSkinUrl();
        return url == null ? defaultSkinUrl : url;
    }

    /**
     * Newlines are removed, the name is trimmed and then shortened with KeyFormatter.format to a
     * limit of 16. The comparison ignores case: "alex" against a stored "Alex" returns false and
     * keeps the profile. Any other name gets a new profile, marks the name as resolved, notifies
     * the role callback and reapplies the previous skin.
     */
    public boolean setName(String name) {
        if (name == null) {
            return false;
        }

        name = KeyFormatter.format(name.replace("\n", "").trim(), 16);

        if (!name.equalsIgnoreCase(this.profile.getName())) {
            // Read before the profile is replaced; for an online player this is the live name, not
            // the profile's.
            String oldName = getName();
            URL skinURL = getSkinUrl();
            this.profile = CorePlugin.getPlatform().createProfile(this.uuid, name);
            this.nameResolved = true;

            CorePlugin.getInstance().getRoleCallback().notify(this, oldName);

            if (skinURL != null) {
                applySkin(skinURL);
            }
            return true;
        }

        return false;
    }

    /**
     * True if any counter is above zero.
     */
    protected boolean hasProgress() {
        for (Map.Entry<String, Long> entry : this.progress.entrySet()) {
            if (entry.getValue() > 0) {
                return true;
            }
        }

        return false;
    }

    public final boolean isOnline() {
        Player p = Bukkit.getPlayer(uuid);
        return p != null;
    }

    /**
     * Adds the seconds since sessionStart and restarts the clock, so the same span is never
     * counted twice. force skips the statsLoaded check, but the player must still be online. For
     * example, a session that started 90 s ago adds 90 and returns 90.
     */
    public final long updatePlayTime(boolean force) {
        if ((force || isSessionActive()) && isOnline()) {
            long add = TimeUtil.secondsSince(sessionStart);
            playTime += add;
            sessionStart = System.currentTimeMillis();
            return add;
        }

        return 0;
    }

    /**
     * Needs the statistic seeded by getPlayTime and a started session clock.
     */
    private boolean isSessionActive() {
        return statsLoaded && sessionStart > 0;
    }

    /**
     * The logout is stamped first; play time is added only if Bukkit still reports the player
     * online when this runs.
     */
    private void markLogout() {
        logoutTime = System.currentTimeMillis();
        updatePlayTime(false);
    }
}
