/*
 * Names threads as plugin name, prefix and a counter joined with hyphens, e.g. a plugin named
 * Lands with prefix "async" gives "Lands-async-0", "Lands-async-1". Each factory counts from 0 on
 * its own.
 */
package me.selsarel.landsdiscordbot.core.tasks.task;

import java.util.concurrent.ThreadFactory;

import me.selsarel.landsdiscordbot.core.CorePlugin;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public class NamedThreadFactory implements ThreadFactory {
    private final String threadNamePrefix;
    private int counter = 0;

    public NamedThreadFactory(@NotNull Plugin plugin, String prefix) {
        this.threadNamePrefix = plugin.getName() + "-" + prefix;
    }

    public NamedThreadFactory(String prefix) {
        this(CorePlugin.getInstance().getPlugin(), prefix);
    }

    public Thread newThread(@NotNull Runnable r) {
        return new Thread(r, this.threadNamePrefix + "-" + this.counter++);
    }

}
