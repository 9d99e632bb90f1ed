package me.selsarel.landsdiscordbot.menus.types;

import java.util.Map;

import me.selsarel.landsdiscordbot.ranges.IntRange;
import me.selsarel.landsdiscordbot.forms.items.ItemConfig;
import me.selsarel.landsdiscordbot.item.menu.base.impl.AbstractMenuItem;
import me.selsarel.landsdiscordbot.menus.AbstractMenu;

/**
 * Fixes the generic types so that menus hold ItemConfig values and build AbstractMenuItem views.
 */
public abstract class BaseMenu extends AbstractMenu<ItemConfig, AbstractMenuItem> {
    public BaseMenu(String id, Map<String, ItemConfig> items, int size, String title, boolean menuCmd, IntRange range) {
        super(id, items, size, title, menuCmd, range);
    }
}
