/*
 * A BaseMenu that also records an autoCorrect flag. It always passes false for menuCmd, and it
 * takes range before title, reordering the two for the superclass.
 */
package me.selsarel.landsdiscordbot.menus.types;

import java.util.Map;

import me.selsarel.landsdiscordbot.ranges.IntRange;
import me.selsarel.landsdiscordbot.forms.items.ItemConfig;

public class AutoCorrectMenu extends BaseMenu {

    public final boolean autoCorrect;

    public AutoCorrectMenu(String id, Map<String, ItemConfig> items, int size, IntRange range, String title, boolean autoCorrect) {
        super(id, items, size, title, false, range);

        this.autoCorrect = autoCorrect;
    }
}
