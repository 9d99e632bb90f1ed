// Stand-in for the Bukkit API (org.bukkit.entity.LivingEntity): only what the plug-in calls.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    void setAI(boolean ai);
}
