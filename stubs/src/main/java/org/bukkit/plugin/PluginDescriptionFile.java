// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile): plugin.yml read with snakeyaml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final Map<?, ?> raw;
    private final String name;
    private final String main;
    private final String version;
    private List<Permission> permissions;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(load(new Yaml(new SafeConstructor(new LoaderOptions())).load(stream)));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        this(load(new Yaml(new SafeConstructor(new LoaderOptions())).load(reader)));
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", pluginName);
        map.put("version", pluginVersion);
        map.put("main", mainClass);
        this.raw = map;
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
    }

    private PluginDescriptionFile(Map<?, ?> map) throws InvalidDescriptionException {
        this.raw = map;
        // Bukkit also rejects a name with characters other than letters, digits, space,
        // underscore, dot or hyphen, and a main class inside org.bukkit. This stub checks only
        // that the three keys are present.
        if (map.get("name") == null || map.get("main") == null || map.get("version") == null) {
            throw new InvalidDescriptionException("plugin.yml needs name, main and version");
        }
        this.name = map.get("name").toString().replace(' ', '_');
        this.main = map.get("main").toString();
        this.version = map.get("version").toString();
    }

    private static Map<?, ?> load(Object yaml) throws InvalidDescriptionException {
        if (!(yaml instanceof Map<?, ?> map)) {
            throw new InvalidDescriptionException("plugin.yml is not a map");
        }
        return map;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    public String getPrefix() {
        Object o = raw.get("prefix");
        return o == null ? null : o.toString();
    }

    public List<Permission> getPermissions() {
        if (permissions == null) {
            Object o = raw.get("permissions");
            PermissionDefault def = raw.get("default-permission") == null ? Permission.DEFAULT_PERMISSION : PermissionDefault.getByName(raw.get("default-permission").toString());
            permissions = o instanceof Map<?, ?> map ? Permission.loadPermissions(map, def) : new ArrayList<>();
        }
        return permissions;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        // Bukkit reads commands once, at load time, and throws InvalidDescriptionException for a
        // section of the wrong type. This stub reads them on each call and gives an empty map
        // instead.
        Object o = raw.get("commands");
        if (!(o instanceof Map<?, ?> map)) {
            return Collections.emptyMap();
        }
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        map.forEach((k, v) -> commands.put(k.toString(), v instanceof Map<?, ?> m ? (Map<String, Object>) m : new LinkedHashMap<>()));
        return commands;
    }
}
