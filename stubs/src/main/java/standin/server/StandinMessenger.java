// Stand-in server: the plugin messaging registry (outgoing channels per plug-in).
package standin.server;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;

final class StandinMessenger implements Messenger {
    private final Map<Plugin, Set<String>> outgoing = new ConcurrentHashMap<>();

    @Override
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        Set<String> channels = outgoing.get(plugin);
        return channels != null && channels.contains(channel);
    }

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        // Channel names are not checked here, unlike Bukkit's messenger, which rejects invalid or
        // reserved channel names.
        outgoing.computeIfAbsent(plugin, p -> ConcurrentHashMap.newKeySet()).add(channel);
    }

    void unregisterAll(Plugin plugin) {
        outgoing.remove(plugin);
    }
}
