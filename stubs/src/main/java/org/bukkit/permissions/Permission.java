// Stand-in for the Bukkit API (org.bukkit.permissions.Permission): a named permission with a default and children.
package org.bukkit.permissions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Permission {
    public static final PermissionDefault DEFAULT_PERMISSION = PermissionDefault.OP;
    private final String name;
    private final Map<String, Boolean> children;
    private PermissionDefault defaultValue;
    private String description;

    public Permission(String name, String description, PermissionDefault defaultValue, Map<String, Boolean> children) {
        this.name = name;
        this.description = description == null ? "" : description;
        this.defaultValue = defaultValue == null ? DEFAULT_PERMISSION : defaultValue;
        this.children = children == null ? new LinkedHashMap<>() : children;
    }

    public String getName() {
        return name;
    }

    public Map<String, Boolean> getChildren() {
        return children;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }

    /** Reads the permissions section of a plugin.yml: name -> {description, default, children}. */
    public static List<Permission> loadPermissions(Map<?, ?> data, PermissionDefault def) {
        List<Permission> result = new ArrayList<>();
        // Bukkit catches a failure in each top-level node and logs it, then goes on with the rest.
        // This stub lets the first IllegalArgumentException end the whole load.
        for (Map.Entry<?, ?> entry : data.entrySet()) {
            result.add(loadPermission(entry.getKey().toString(), entry.getValue() instanceof Map<?, ?> map ? map : Map.of(), def, result));
        }
        return result;
    }

    private static Permission loadPermission(String name, Map<?, ?> data, PermissionDefault def, List<Permission> output) {
        PermissionDefault value = def;
        if (data.get("default") != null) {
            PermissionDefault parsed = PermissionDefault.getByName(data.get("default").toString());
            if (parsed == null) {
                throw new IllegalArgumentException("'default' key contained unknown value");
            }
            value = parsed;
        }
        Map<String, Boolean> children = new LinkedHashMap<>();
        Object childData = data.get("children");
        // Bukkit throws IllegalArgumentException for a 'children' value that is neither a list nor
        // a map, and for a map child that is neither a boolean nor a map. This stub skips both
        // silently.
        if (childData instanceof Map<?, ?> childMap) {
            for (Map.Entry<?, ?> child : childMap.entrySet()) {
                if (child.getValue() instanceof Boolean b) {
                    children.put(child.getKey().toString(), b);
                } else if (child.getValue() instanceof Map<?, ?> nested) {
                    Permission perm = loadPermission(child.getKey().toString(), nested, value, output);
                    children.put(perm.getName(), Boolean.TRUE);
                    output.add(perm);
                }
            }
        } else if (childData instanceof List<?> childList) {
            for (Object child : childList) {
                children.put(child.toString(), Boolean.TRUE);
            }
        }
        Object desc = data.get("description");
        return new Permission(name, desc == null ? null : desc.toString(), value, children);
    }
}
