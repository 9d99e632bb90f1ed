// Stand-in server: permission calculation for players and the console (plugin.yml defaults and children, explicit grants, op).
package standin.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachmentInfo;

final class StandinPermissions {
    private final Permissible owner;
    private final BooleanSupplier op;
    private final Map<String, Boolean> explicit = new LinkedHashMap<>();

    StandinPermissions(Permissible owner, BooleanSupplier op) {
        this.owner = owner;
        this.op = op;
    }

    synchronized void set(String permission, boolean value) {
        explicit.put(permission.toLowerCase(Locale.ROOT), value);
    }

    private static StandinPluginManager manager() {
        return Bukkit.getServer() == null ? null : (StandinPluginManager) Bukkit.getServer().getPluginManager();
    }

    /**
     * The map is rebuilt from defaults and grants on every call, so a change to op or to a grant
     * shows at once, where Bukkit caches the result until recalculatePermissions is called.
     */
    private synchronized Map<String, Boolean> effective() {
        Map<String, Boolean> result = new LinkedHashMap<>();
        StandinPluginManager manager = manager();
        boolean isOp = op.getAsBoolean();
        if (manager != null) {
            for (Permission permission : manager.getPermissions()) {
                if (permission.getDefault().getValue(isOp)) {
                    String name = permission.getName().toLowerCase(Locale.ROOT);
                    result.put(name, true);
                    addChildren(result, permission.getChildren(), false, manager);
                }
            }
        }
        for (Map.Entry<String, Boolean> entry : explicit.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
            Permission permission = manager == null ? null : manager.getPermission(entry.getKey());
            if (permission != null) {
                addChildren(result, permission.getChildren(), !entry.getValue(), manager);
            }
        }
        return result;
    }

    private static void addChildren(Map<String, Boolean> result, Map<String, Boolean> children, boolean invert, StandinPluginManager manager) {
        for (Map.Entry<String, Boolean> child : children.entrySet()) {
            String name = child.getKey().toLowerCase(Locale.ROOT);
            boolean value = child.getValue() ^ invert;
            result.put(name, value);
            Permission permission = manager.getPermission(name);
            if (permission != null) {
                addChildren(result, permission.getChildren(), !value, manager);
            }
        }
    }

    boolean hasPermission(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        Boolean value = effective().get(key);
        if (value != null) {
            return value;
        }
        StandinPluginManager manager = manager();
        Permission permission = manager == null ? null : manager.getPermission(key);
        return (permission == null ? Permission.DEFAULT_PERMISSION : permission.getDefault()).getValue(op.getAsBoolean());
    }

    Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> result = new LinkedHashSet<>();
        for (Map.Entry<String, Boolean> entry : effective().entrySet()) {
            result.add(new PermissionAttachmentInfo(owner, entry.getKey(), entry.getValue()));
        }
        return result;
    }
}
