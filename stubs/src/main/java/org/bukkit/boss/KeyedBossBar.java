// Stand-in for the Bukkit API (org.bukkit.boss.KeyedBossBar): a boss bar registered under a key.
package org.bukkit.boss;

import org.bukkit.Keyed;

public interface KeyedBossBar extends BossBar, Keyed {
}
