package me.selsarel.landsdiscordbot.core.gui.menu.files;

import org.bukkit.plugin.Plugin;

/**
 * The plug-in's GUI file of one language: Language/&lt;language&gt;_gui.yml in the data folder, made
 * from the bundled Language/en-US_gui.yml on the first start.
 */
public class GuiFile extends BedrockGui {

    /**
     * Lore lines are kept as written, only their colours are translated.
     */
    private static final int MAX_LORE_LENGTH = 0;

    /**
     * One instance reads one language's file; each further language needs its own GuiFile with
     * that language code.
     */
    public GuiFile(Plugin plugin, String language) {
        super(plugin, "Language", language, MAX_LORE_LENGTH, new String[0]);
    }

    /**
     * The plug-in adds no menus beyond those of its GUI file.
     */
    @Override
    public void registerMenus() {
    }
}
