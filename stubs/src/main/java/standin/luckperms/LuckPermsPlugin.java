// Stand-in for the LuckPerms plug-in (plug-in name "LuckPerms"): offers the real net.luckperms:api LuckPerms as a service whose event bus keeps the subscriptions and posts the recalculation and context events; users are the online players, their nodes the players' granted permissions ("group.<name>" as group inheritance).
package standin.luckperms;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.event.EventBus;
import net.luckperms.api.event.EventSubscription;
import net.luckperms.api.event.LuckPermsEvent;
import net.luckperms.api.event.context.ContextUpdateEvent;
import net.luckperms.api.event.group.GroupDataRecalculateEvent;
import net.luckperms.api.event.user.UserDataRecalculateEvent;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.PermissionNode;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class LuckPermsPlugin extends JavaPlugin {
    private final List<Map.Entry<Class<?>, Consumer<Object>>> subscriptions = new CopyOnWriteArrayList<>();
    private final LuckPerms api = proxy(LuckPerms.class, Map.of(
            "getEventBus", a -> proxy(EventBus.class, Map.of("subscribe", this::subscribe)),
            "getUserManager", a -> proxy(UserManager.class, Map.of("getLoadedUsers", b -> Bukkit.getOnlinePlayers().stream()
                    .map(p -> user(p.getUniqueId())).collect(Collectors.toSet())))));

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(LuckPerms.class, api, this, ServicePriority.Normal);
    }

    /** Posts the recalculation of a user's data, as after its permissions changed. */
    public void recalculateUser(UUID uuid) {
        post(UserDataRecalculateEvent.class, Map.of("getUser", a -> user(uuid)));
    }

    /** Posts a context change of the subject (e.g. a player). */
    public void updateContext(Object subject) {
        post(ContextUpdateEvent.class, Map.of("getSubject", a -> a == null ? subject : Optional.of(subject).filter(((Class<?>) a[0])::isInstance)));
    }

    /** Posts the recalculation of a group's data. */
    public void recalculateGroup(String name) {
        post(GroupDataRecalculateEvent.class, Map.of("getGroup", a -> proxy(Group.class, Map.of("getName", b -> name))));
    }

    /** subscribe(plugin, eventClass, handler) */
    @SuppressWarnings("unchecked")
    private Object subscribe(Object[] args) {
        subscriptions.add(Map.entry((Class<?>) args[1], (Consumer<Object>) args[2]));
        // The returned subscription answers no member, so calling close() on it throws
        // UnsupportedOperationException and the handler stays subscribed, unlike LuckPerms, where
        // close() unsubscribes.
        return proxy(EventSubscription.class, Map.of());
    }

    private <T extends LuckPermsEvent> void post(Class<T> type, Map<String, Function<Object[], Object>> members) {
        Map<String, Function<Object[], Object>> all = new HashMap<>(members);
        all.put("getLuckPerms", a -> api);
        T event = proxy(type, all);
        for (Map.Entry<Class<?>, Consumer<Object>> subscription : subscriptions) {
            if (subscription.getKey().isAssignableFrom(type)) {
                subscription.getValue().accept(event);
            }
        }
    }

    private static User user(UUID uuid) {
        return proxy(User.class, Map.of("getUniqueId", a -> uuid, "getNodes", a -> nodes(Bukkit.getPlayer(uuid))));
    }

    private static Set<Node> nodes(Player player) {
        // Nodes come from the player's granted Bukkit permissions, not from stored user data;
        // permission nodes answer no member, so even getKey throws, unlike LuckPerms nodes.
        return player == null ? Set.of() : player.getEffectivePermissions().stream().filter(PermissionAttachmentInfo::getValue)
                .map(PermissionAttachmentInfo::getPermission)
                .map(p -> p.startsWith("group.") ? proxy(InheritanceNode.class, Map.of("getGroupName", a -> p.substring(6)))
                        : proxy(PermissionNode.class, Map.of()))
                .collect(Collectors.toSet());
    }

    /** An instance of the API interface answering the named members; any other member is not supported. */
    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> members) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> switch (method.getName()) {
            case "equals" -> self == args[0];
            case "hashCode" -> System.identityHashCode(self);
            case "toString" -> type.getSimpleName() + members.keySet();
            default -> {
                Function<Object[], Object> member = members.get(method.getName());
                if (member == null) {
                    throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
                }
                yield member.apply(args);
            }
        }));
    }
}
