// Stand-in for the Bukkit API (org.bukkit.entity.Entity): only what the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;

public interface Entity extends Metadatable, CommandSender, PersistentDataHolder {
    Location getLocation();

    World getWorld();

    boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);

    UUID getUniqueId();

    boolean isValid();

    EntityScheduler getScheduler();

    @Override
    Spigot spigot();

    class Spigot extends CommandSender.Spigot {
    }
}
