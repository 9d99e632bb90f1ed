/*
 * Loads a YAML file from the plugin's data folder, copying the bundled resource there first when
 * the file is absent. It falls back to the bundled copy when reading fails or yields no values.
 * reload() then either writes the subclass's fixed entries with a locked marker (basic mode) or
 * removes stale markers (normal mode), saving only when something changed. Finally it passes the
 * configuration to onLoad. Nothing happens if the plugin jar has no resource with this name.
 */
package me.selsarel.landsdiscordbot.config;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;

public abstract class YamlConfigFile extends ConfigBase {

    protected final String fileName;
    /**
     * When false, a file that parses to no top-level values is treated as broken.
     */
    protected final boolean allowEmpty;

    public YamlConfigFile(Plugin plugin, String fileName) {
        this(plugin, fileName, null, false);
    }

    public YamlConfigFile(Plugin plugin, String fileName, @Nullable String prefix, boolean allowEmpty) {
        // The log prefix defaults to the bare name, e.g. "roles", while fileName gets the ".yml"
        // extension.
        super(plugin, prefix == null ? fileName : prefix);
        this.fileName = fileName + ".yml";
        this.allowEmpty = allowEmpty;
    }

    public final boolean resourceExists() {
        return plugin.getResource(fileName) != null;
    }

    public void reload() {
        // Without a bundled resource there is nothing to copy or fall back to, so onLoad is not
        // called either.
        if (!resourceExists()) {
            return;
        }

        FileConfiguration fc = loadFile();
        if (fc == null) {
            fc = loadDefault();
        } else if (!allowEmpty && fc.getValues(false).isEmpty()) {
            // Logged eight times in a row, after which the bundled defaults replace the loaded
            // values.
            for (int i = 0; i < 8; i++) {
                log(Level.WARNING, "You have some YML format mistakes in your file (" + fileName + "). Your configuration can't load. THIS IS NOT A PLUGIN ISSUE! Please paste your file here and see which mistakes you did: https://yaml-online-parser.appspot.com/");
            }

            fc = loadDefault();
        }

        if (getMode() == ConfigMode.BASIC) {
            ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();
            addEntries(builder);
            ImmutableMap<String, Object> map = builder.build();
            // An empty map means no fixed entries, so the file is neither changed nor saved.
            if (!map.isEmpty()) {
                // The lambda needs an effectively final variable, and fc may have been reassigned
                // above.
                FileConfiguration finalFc = fc;
                map.forEach((k, v) -> setBasicEntry(finalFc, k, v));
                save(fc);
            }

        } else {

            boolean any = false;
            // Deep key listing visits nested paths too, so markers on nested entries are also
            // found.
            for (String key : fc.getKeys(true)) {
                List<String> col;

                try {
                    col = fc.getInlineComments(key); //Comments require newer versions of spigot
                } catch (NoSuchMethodError ex) {
                    col = Collections.emptyList();
                }

                int oldSize = col.size();
                if (oldSize != 0) {
                    // Keeps every comment line that does not contain the marker; e.g. ["note",
                    // marker] becomes ["note"] and the key's comments are rewritten.
                    col = col.stream().filter(l -> !l.contains(BASIC_MODE_COMMENT)).collect(Collectors.toList());
                    if (oldSize != col.size()) { //basic mode comment was removed, write the rest back
                        try {
                            fc.setInlineComments(key, col);
                            any = true;
                        } catch (NoSuchMethodError ignored) {
                        }
                    }

                }

            }

            // Saving only on change leaves the file untouched on reloads with no stale markers.
            if (any) {
                save(fc);
            }
        }

        onLoad(fc);
    }

    @Nullable
    protected YamlConfiguration loadFile() {
        try {
            File file = getFile();

            // A missing file is recreated from the bundled resource, then read back from disk.
            if (!file.exists()) {
                plugin.saveResource(fileName, true);
                return YamlConfiguration.loadConfiguration(getFile());
            }

            return YamlConfiguration.loadConfiguration(file);
        } catch (Throwable e) {
            log(Level.WARNING, "Could not read configuration file: " + fileName);
            e.printStackTrace();
            return null;
        }
    }

    protected abstract void onLoad(FileConfiguration config);

    /**
     * A failed save is logged without the stack trace, and the in-memory configuration stays in
     * use.
     */
    protected void save(FileConfiguration fc) {
        File file = getFile();
        try {
            fc.save(file);
        } catch (IOException e) {
            log(Level.WARNING, "Failed to save configuration file: " + fileName);
        }
    }

    /**
     * Reads the bundled resource as UTF-8; reload reaches here only after resourceExists returned
     * true.
     */
    private YamlConfiguration loadDefault() {
        return YamlConfiguration.loadConfiguration(new InputStreamReader(plugin.getResource(fileName), StandardCharsets.UTF_8));
    }

    private File getFile() {
        return new File(plugin.getDataFolder().getAbsolutePath(), fileName);
    }
}
