// Stand-in server: base of non-player entities in a stand-in world (location, id, persistent data, entity scheduler).
package standin.server;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.persistence.PersistentDataContainer;

public abstract class StandinEntity implements Entity {
    private final EntityType type;
    private final UUID uniqueId = UUID.randomUUID();
    private final StandinPersistentDataContainer data = new StandinPersistentDataContainer();
    private final EntityScheduler scheduler;
    private volatile Location location;
    private volatile boolean removed;

    protected StandinEntity(StandinServer server, EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
        this.scheduler = new StandinRegionSchedulers.Entity(server.getScheduler(), this::isValid);
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /**
     * The cause is ignored, and only removal or a missing world makes the teleport fail.
     */
    @Override
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        if (removed || location.getWorld() == null) {
            return false;
        }
        if (getWorld() instanceof StandinWorld from && !from.equals(location.getWorld()) && location.getWorld() instanceof StandinWorld to) {
            from.removeEntity(this);
            to.addEntity(this);
        }
        this.location = location.clone();
        return true;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isValid() {
        return !removed;
    }

    @Override
    public EntityScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Spigot spigot() {
        return new Spigot();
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
    public void sendMessage(String message) {
    }

    @Override
    public String getName() {
        // Gives the entity type's enum name, such as ITEM, while the server gives the entity's own
        // or custom name.
        return type.name();
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public boolean hasPermission(String name) {
        return false;
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return Collections.emptySet();
    }

    /** A dropped item. */
    public static final class DroppedItem extends StandinEntity implements org.bukkit.entity.Item {
        DroppedItem(StandinServer server, Location location) {
            super(server, EntityType.ITEM, location);
        }
    }
}
