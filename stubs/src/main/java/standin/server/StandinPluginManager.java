// Stand-in server: the PluginManager - plug-in registry, @EventHandler registration and dispatch by priority, plugin.yml permissions.
package standin.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;

public final class StandinPluginManager implements PluginManager {
    private final Logger logger;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();

    StandinPluginManager(Logger logger) {
        this.logger = logger;
    }

    /** Adds a loaded (not yet enabled) plug-in and its plugin.yml permissions. */
    public void addPlugin(Plugin plugin) {
        String key = plugin.getName().toLowerCase(Locale.ROOT);
        synchronized (plugins) {
            if (plugins.containsKey(key)) {
                throw new IllegalArgumentException("Ambiguous plugin name `" + plugin.getName() + "'");
            }
            plugins.put(key, plugin);
        }
        for (Permission permission : plugin.getDescription().getPermissions()) {
            addPermission(permission);
        }
    }

    private void addPermission(Permission permission) {
        String name = permission.getName().toLowerCase(Locale.ROOT);
        if (permissions.putIfAbsent(name, permission) != null) {
            throw new IllegalArgumentException("The permission " + name + " is already defined!");
        }
    }

    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(Locale.ROOT));
    }

    public List<Permission> getPermissions() {
        return new ArrayList<>(permissions.values());
    }

    @Override
    public Plugin getPlugin(String name) {
        synchronized (plugins) {
            return plugins.get(name.replace(' ', '_').toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public Plugin[] getPlugins() {
        synchronized (plugins) {
            return plugins.values().toArray(new Plugin[0]);
        }
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return isPluginEnabled(getPlugin(name));
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        synchronized (plugins) {
            return plugin != null && plugins.containsValue(plugin) && plugin.isEnabled();
        }
    }

    /**
     * Bukkit also registers the plug-in's plugin.yml commands first and logs, rather than throws,
     * an error from enabling; this stub does neither.
     */
    @Override
    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            plugin.getPluginLoader().enablePlugin(plugin);
        }
    }

    /**
     * Unlike Bukkit, disabling does not cancel the plug-in's scheduled tasks or unregister its
     * listeners, services and messaging channels, and an error from the loader reaches the caller.
     */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getPluginLoader().disablePlugin(plugin);
        }
    }

    /** Disables every plug-in, the last loaded first. */
    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) {
            try {
                disablePlugin(all[i]);
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Error occurred (in the plugin loader) while disabling " + all[i].getDescription().getFullName(), ex);
            }
        }
    }

    /**
     * Bukkit throws IllegalStateException when a synchronous event is called off the main thread
     * or an async one from synchronized code; this stub checks neither and does not lock while
     * dispatching.
     */
    @Override
    public void callEvent(Event event) {
        fireEvent(event);
    }

    private void fireEvent(Event event) {
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registration.callEvent(event);
            } catch (Throwable ex) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getDescription().getFullName(), ex);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new HashSet<>();
        for (Method method : listener.getClass().getMethods()) {
            methods.add(method);
        }
        for (Method method : listener.getClass().getDeclaredMethods()) {
            methods.add(method);
        }
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?> checkClass;
            if (method.getParameterTypes().length != 1 || !Event.class.isAssignableFrom(checkClass = method.getParameterTypes()[0])) {
                logger.severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = checkClass.asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (l, event) -> {
                if (!eventClass.isAssignableFrom(event.getClass())) {
                    return;
                }
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            };
            getEventListeners(eventClass).register(new RegisteredListener(listener, executor, handler.priority(), plugin, handler.ignoreCancelled()));
        }
    }

    private static HandlerList getEventListeners(Class<? extends Event> type) {
        try {
            Method method = getRegistrationClass(type).getDeclaredMethod("getHandlerList");
            method.setAccessible(true);
            return (HandlerList) method.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Error while registering listener for event type " + type, e);
        }
    }

    private static Class<? extends Event> getRegistrationClass(Class<? extends Event> clazz) {
        try {
            clazz.getDeclaredMethod("getHandlerList");
            return clazz;
        } catch (NoSuchMethodException e) {
            if (clazz.getSuperclass() != null && !clazz.getSuperclass().equals(Event.class) && Event.class.isAssignableFrom(clazz.getSuperclass())) {
                return getRegistrationClass(clazz.getSuperclass().asSubclass(Event.class));
            }
            throw new IllegalStateException("Unable to find handler list for event " + clazz.getName() + ". Static getHandlerList method required!");
        }
    }
}
