/*
 * Reads roles.yml and, for each role section, resolves its flag names against the role and
 * management settings offered by the region API. It then stores the chosen settings and a display
 * name on the matching Role2 constant. Constructing the object loads the file immediately. Role
 * names matching no constant and flag names matching no setting are logged and skipped. If the
 * region API is not available yet, nothing is applied.
 */
package me.selsarel.landsdiscordbot.core.config.roles;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.config.ConfigMode;
import me.selsarel.landsdiscordbot.config.YamlConfigFile;
import me.selsarel.landsdiscordbot.region.RegionApi;
import me.selsarel.landsdiscordbot.setting.ManagementSetting;
import me.selsarel.landsdiscordbot.setting.RoleSetting;
import me.selsarel.landsdiscordbot.setting.Setting;
import me.selsarel.landsdiscordbot.core.service.menu.Role2;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class RolesConfig extends YamlConfigFile {

    /**
     * reload runs here, so the region API must already be set for onLoad to apply anything.
     */
    public RolesConfig() {
        super(CorePlugin.getInstance().getPlugin(), "roles");
        reload();
    }

    @Override
    public ConfigMode getMode() {
        // Normal mode keeps the file user-editable; reload only strips old basic-mode markers.
        return ConfigMode.NORMAL;
    }

    /**
     * No fixed entries are needed, because reload only asks for them in basic mode.
     */
    @Override
    public void addEntries(ImmutableMap.Builder<String, Object> builder) {

    }

    @Override
    protected void onLoad(FileConfiguration fc) {
        RegionApi wrapper = CorePlugin.getInstance().getRegionApi();
        if (wrapper == null) {
            CorePlugin.logWarning("SimpleWrapper not initialized for simple roles.");
            return;
        }

        //Available role and management settings.
        RoleSetting[] roleSettings = wrapper.getRoleSettings();
        ManagementSetting[] managementSettings = wrapper.getManagementSettings();

        //Collecting all settings
        Collection<Setting> settings = new ArrayList<>();
        // One combined list lets each flag name be looked up across both kinds in one pass; role
        // settings come first, so on a shared label the role setting wins.
        settings.addAll(Arrays.asList(roleSettings));
        settings.addAll(Arrays.asList(managementSettings));

        ConfigurationSection rolesSec = fc.getConfigurationSection("roles");
        if (rolesSec != null) {
            // Only direct keys under roles are read; each is converted with TextUtil.toUpper and
            // must then equal a Role2 constant name.
            for (String roleKey : rolesSec.getKeys(false)) {
                Role2 simpleRole;
                try {
                    simpleRole = Role2.valueOf(TextUtil.toUpper(roleKey));
                } catch (IllegalArgumentException ex) {
                    log(Level.WARNING, "Invalid role name: " + roleKey);
                    continue;
                }

                ConfigurationSection roleSec = rolesSec.getConfigurationSection(roleKey);
                // A key whose value is not a section is ignored, leaving that role's settings
                // unchanged.
                if (roleSec != null) {
                    Set<RoleSetting> enabled_role = new HashSet<>();
                    Set<ManagementSetting> enabled_management = new HashSet<>();

                    Object flagValue = roleSec.get("flags");
                    // A string other than "all" in any case enables nothing, so the role ends up
                    // with empty sets.
                    if (flagValue instanceof String) { //Special keys. Example: all.
                        if (((String) flagValue).equalsIgnoreCase("all")) {
                            enabled_role.addAll(Arrays.asList(roleSettings));
                            enabled_management.addAll(Arrays.asList(managementSettings));
                        }
                    } else {
                        //Iterating trough each set flag and checking it with the list of available flags.
                        List<String> flags = roleSec.getStringList("flags");
                        // When flags is absent, the list is empty and the role gets no settings.
                        for (String name : flags) {
                            Setting setting = null;

                            //Finding the matching setting.
                            for (Setting s : settings) {
                                // Labels are compared ignoring case, and the first match wins.
                                if (s.getLabel().equalsIgnoreCase(name)) {
                                    setting = s;
                                    break;
                                }
                            }

                            if (setting == null) {
                                log(Level.WARNING, "Invalid flag name: " + name);
                            } else {
                                //Adding the setting to the matching section.
                                if (setting instanceof RoleSetting) {
                                    enabled_role.add((RoleSetting) setting);
                                } else {
                                    // Anything found that is not a role setting came from the
                                    // management array, so the cast holds.
                                    enabled_management.add((ManagementSetting) setting);
                                }
                            }
                        }
                    }

                    //Mapping to the role.
                    simpleRole.setRoleSettings(enabled_role);
                    // Both sets are replaced on every load, so flags removed from the file are
                    // dropped on reload.
                    simpleRole.setManagementSettings(enabled_management);

                    //Setting the display name of the role.
                    String name = roleSec.getString("name", StringUtils.capitalize(simpleRole.toString()));
                    // Without a name key, the default is the role's toString with its first
                    // character upper-cased.
                    assert name != null;
                    // TextUtil.translate is applied to both configured and default names.
                    simpleRole.setDisplayName(TextUtil.translate(name));
                }
            }
        }
    }
}
