package me.selsarel.landsdiscordbot.framework.gui.menu.bedrock;

import org.bukkit.plugin.Plugin;

/**
 * The plug-in's Bedrock form file of one language: Language/&lt;language&gt;_gui-bedrock.yml in the
 * data folder, made from the bundled Language/en-US_gui-bedrock.yml on the first start.
 */
public class FormFile extends FormPlayer {

    /**
     * The folder "Language" and the language code, such as en-US, pick the file. The empty array
     * adds no further arguments.
     */
    public FormFile(Plugin plugin, String language) {
        super(plugin, "Language", language, new String[0]);
    }

    /**
     * The plug-in adds no forms beyond those of its file.
     */
    @Override
    public void registerMenus() {
    }
}
