// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPluginLoader): creates plug-in main classes from the classpath, enables and disables them.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;

public final class JavaPluginLoader implements PluginLoader {
    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    /**
     * Bukkit's loadPlugin takes a jar file, reads its plugin.yml and builds a class loader for
     * that jar. This stub loads the main class through the class loader it is given and takes the
     * file from that class's code source.
     */
    public JavaPlugin loadPlugin(PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) throws ReflectiveOperationException {
        Class<?> mainClass = Class.forName(description.getMain(), true, classLoader);
        Class<? extends JavaPlugin> pluginClass = mainClass.asSubclass(JavaPlugin.class);
        JavaPlugin plugin = pluginClass.getDeclaredConstructor().newInstance();
        File source = new File(mainClass.getProtectionDomain().getCodeSource().getLocation().getPath());
        plugin.init(this, server, description, dataFolder, source, classLoader);
        return plugin;
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        // Bukkit also fires PluginEnableEvent here; this stub fires no event.
        if (!plugin.isEnabled()) {
            plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
            try {
                ((JavaPlugin) plugin).setEnabled(true);
            } catch (Throwable ex) {
                server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
                disablePlugin(plugin);
            }
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        // Bukkit also fires PluginDisableEvent and unregisters the plug-in's services and
        // messaging channels; this stub does neither.
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable ex) {
                server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            }
            server.getScheduler().cancelTasks(plugin);
            HandlerList.unregisterAll(plugin);
        }
    }
}
