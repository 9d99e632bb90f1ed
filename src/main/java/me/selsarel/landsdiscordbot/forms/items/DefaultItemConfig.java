/*
 * Fixed "vanilla_entry" ENTRY item: a stone template with an empty name and lore, amount 1,
 * enabled, and an all-null sound array, so playSound does nothing.
 */
package me.selsarel.landsdiscordbot.forms.items;

import java.util.Collections;

import me.selsarel.landsdiscordbot.framework.gui.element.type.ItemType;

import org.bukkit.Material;

public class DefaultItemConfig extends UnboundItemConfig {
    public DefaultItemConfig() {
        super(ItemType.ENTRY, "vanilla_entry", Material.STONE.toString(), "", Collections.emptyList(),
                false, false, 1, null, true, Collections.emptyMap(),
                null, false, new Object[3], Collections.emptyList(), false, false);
    }
}
