// Stand-in for the Bukkit API (org.bukkit.plugin.ServicePriority): service provider order.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest,
    Low,
    Normal,
    High,
    Highest
}
