/*
 * Tags entities spawned through this plugin with a persistent "spawned_by" marker and later
 * switches off the AI of tagged living entities in one chunk. disableMobsInChunk takes the world's
 * entity list, filters it inside a scheduled task, and waits 5 seconds. It then runs disableAi on
 * each match that still passes the predicate, through the scheduler's per-entity call.
 */
package me.selsarel.landsdiscordbot.util;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import me.selsarel.landsdiscordbot.core.CorePlugin;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.persistence.PersistentDataType;

public class MobUtil {

    public static void markAsSpawned(Entity entity) {
        NamespacedKey spawnedByKey = CorePlugin.getInstance().getConfiguration().getNamespacedKey("spawned_by");

        // Only the presence of the key is checked later, so the stored byte 1 acts purely as a
        // marker.
        entity.getPersistentDataContainer().set(spawnedByKey, PersistentDataType.BYTE, (byte) 1);
    }

    public static void disableAi(LivingEntity entity, boolean aware) {
        // With aware true, a Mob is made unaware through setAware(false). Any other living entity,
        // or any call with aware false, gets setAI(false).
        if (aware && entity instanceof Mob) {
            ((Mob) entity).setAware(false);
        } else {
            entity.setAI(false);
        }
    }

    public static void disableMobsInChunk(World world, int x, int z, Predicate<LivingEntity> predicate) {
        List<Entity> entityList = world.getEntities();
        CorePlugin.getScheduler().runTask(() -> {
            NamespacedKey spawnedByKey = CorePlugin.getInstance().getConfiguration().getNamespacedKey("spawned_by");
            List<LivingEntity> to = entityList.stream().filter(e -> {
                if (!(e instanceof LivingEntity)) {
                    return false;
                }

                Location location = e.getLocation();
                // Shifting a block coordinate right by 4 gives its chunk coordinate, rounding down
                // for negatives. Block -1 maps to chunk -1, and block 31 maps to chunk 1.
                return location.getBlockX() >> 4 == x && location.getBlockZ() >> 4 == z
                        && e.getPersistentDataContainer().has(spawnedByKey);
            }).map(e -> (LivingEntity) e).toList();

            if (!to.isEmpty()) {
                // The predicate is tested when the delay ends, not when the list is built. Changes
                // to an entity during those 5 seconds therefore decide whether it is disabled.
                CorePlugin.getScheduler().runTaskDelayed(() -> to.forEach(entity -> {
                    if (predicate.test(entity)) {
                        CorePlugin.getScheduler().runForEntity(entity, () -> disableAi(entity, true), null);
                    }
                }), 5L, TimeUnit.SECONDS);
            }
        });
    }
}
