/*
 * A concrete BaseMenu that adds nothing of its own and passes every constructor argument straight
 * through, which lets the abstract base be instantiated directly.
 */
package me.selsarel.landsdiscordbot.menus.types;

import java.util.Map;

import me.selsarel.landsdiscordbot.ranges.IntRange;
import me.selsarel.landsdiscordbot.forms.items.ItemConfig;

public class SimpleMenu extends BaseMenu {
    public SimpleMenu(String id, Map<String, ItemConfig> items, int size, String title, boolean menuCmd, IntRange range) {
        super(id, items, size, title, menuCmd, range);
    }
}
