// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.land.Land): an in-memory land with claims, areas, roles and members; its changes fire the plug-in's events.
package me.selsarel.lands.api.land;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import me.selsarel.lands.api.LandsIntegration;
import me.selsarel.lands.api.blockworks.BoundingBox;
import me.selsarel.lands.api.events.LandDeleteEvent;
import me.selsarel.lands.api.events.LandRenameEvent;
import me.selsarel.lands.api.events.LandUntrustPlayerEvent;
import me.selsarel.lands.api.flags.type.Flags;
import me.selsarel.lands.api.memberholder.HolderType;
import me.selsarel.lands.api.memberholder.MemberHolder;
import me.selsarel.lands.api.nation.Nation;
import me.selsarel.lands.api.player.TrustedPlayer;
import me.selsarel.lands.api.role.Role;
import me.selsarel.lands.api.role.enums.RoleType;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.jetbrains.annotations.Nullable;

public class Land extends MemberHolder {
    private final UUID owner;
    private final Role ownerRole = new Role("Owner", RoleType.OWNER, Flags.getRoleFlags());
    private final Role entryRole = new Role("Member", RoleType.NORMAL, Flags.getRoleFlags());
    private final Role visitorRole = new Role("Visitor", RoleType.VISITOR, List.of());
    private final Area defaultArea = new Area(this, "default");
    private final List<LandArea> subAreas = new CopyOnWriteArrayList<>();
    private final Map<String, Container> containers = new ConcurrentHashMap<>();
    private final Set<UUID> banned = ConcurrentHashMap.newKeySet();

    public Land(LandsIntegration integration, int id, String name, UUID owner) {
        super(integration, id, name);
        this.owner = owner;
    }

    @Override
    public HolderType getType() {
        return HolderType.LAND;
    }

    @Override
    public UUID getOwnerUID() {
        return owner;
    }

    /** Trusted in the whole land (its default area). */
    @Override
    public boolean isTrusted(UUID uuid) {
        return defaultArea.isTrusted(uuid);
    }

    @Override
    public Collection<UUID> getTrustedPlayers() {
        return defaultArea.getTrustedPlayers();
    }

    public Area getDefaultArea() {
        return defaultArea;
    }

    public Role getOwnerRole() {
        return ownerRole;
    }

    public Role getEntryRole() {
        return entryRole;
    }

    public Role getVisitorRole() {
        return visitorRole;
    }

    public LandArea createArea(String name, BoundingBox box) {
        LandArea area = new LandArea(this, name, box);
        subAreas.add(area);
        return area;
    }

    /** The sub-area at the location, null outside every sub-area. */
    @Nullable
    public Area getArea(Location location) {
        for (LandArea area : subAreas) {
            BoundingBox box = area.getBoundingBox();
            if (box != null && box.contains(location)) return area;
        }
        return null;
    }

    /** In how many of this land's areas the player is trusted; null when in none. */
    @Nullable
    public TrustedPlayer getTrustedPlayer(UUID uuid) {
        int size = defaultArea.isTrusted(uuid) ? 1 : 0;
        for (LandArea area : subAreas) {
            if (area.isTrusted(uuid)) size++;
        }
        return size == 0 ? null : new TrustedPlayer(uuid, size);
    }

    public boolean trustPlayer(@Nullable UUID initiator, UUID target) {
        return defaultArea.trustPlayer(initiator, target);
    }

    /** Untrusts from the whole land and all its sub-areas; fires LandUntrustPlayerEvent with no area. */
    public boolean untrustPlayer(@Nullable UUID initiator, UUID target) {
        if (target.equals(owner) || getTrustedPlayer(target) == null) return false;
        LandUntrustPlayerEvent event = new LandUntrustPlayerEvent(this, null, initiator, target);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        removeEverywhere(target);
        return true;
    }

    public boolean isBanned(UUID uuid) {
        return banned.contains(uuid);
    }

    private void removeEverywhere(UUID uuid) {
        defaultArea.removeTrust(uuid);
        subAreas.forEach(a -> a.removeTrust(uuid));
    }

    @Nullable
    public Container getContainer(World world) {
        return containers.get(world.getName());
    }

    public Collection<Container> getContainers() {
        return new ArrayList<>(containers.values());
    }

    public boolean hasChunk(World world, int x, int z) {
        Container container = getContainer(world);
        return container != null && container.hasChunk(x, z);
    }

    public int getChunksAmount() {
        int amount = 0;
        for (Container container : containers.values()) amount += container.getChunksAmount();
        return amount;
    }

    /** Claims a chunk (chunk coordinates); false when the world is disabled or the chunk already claimed. */
    public boolean claimChunk(World world, int x, int z) {
        LandWorld landWorld = integration.getWorld(world);
        if (!exists || landWorld == null || integration.getLandByChunk(world, x, z) != null) return false;
        containers.computeIfAbsent(world.getName(), k -> new Container(this, landWorld)).chunks.add(Container.key(x, z));
        return true;
    }

    @Nullable
    public Nation getNation() {
        for (Nation nation : integration.getNations()) {
            if (nation.getLands().contains(this)) return nation;
        }
        return null;
    }

    /** Fires LandRenameEvent; false when the name is taken or the event was cancelled. */
    public boolean rename(@Nullable UUID initiator, String newName) {
        Land other = integration.getLandByName(newName);
        if (!exists || other != null && other != this) return false;
        LandRenameEvent event = new LandRenameEvent(this, initiator, newName);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        this.name = newName;
        return true;
    }

    /** Fires LandDeleteEvent; a nation's capital can't be deleted while the nation exists. */
    public boolean delete(@Nullable UUID initiator) {
        Nation nation = getNation();
        if (!exists || nation != null && nation.getCapital() == this) return false;
        LandDeleteEvent event = new LandDeleteEvent(this, initiator);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        this.exists = false;
        return true;
    }
}
