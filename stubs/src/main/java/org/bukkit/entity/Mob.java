// Stand-in for the Bukkit API (org.bukkit.entity.Mob): only what the plug-in calls.
package org.bukkit.entity;

public interface Mob extends LivingEntity {
    void setAware(boolean aware);
}
