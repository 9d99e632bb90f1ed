/*
 * Holds one parsed Bedrock form menu: the items, title, size and range kept by AbstractMenu, plus
 * content text and a map of named strings. Both string lookups lower-case the key, so they find
 * only entries stored under lower-case keys, which is how FormPlayer's buildMenu stores them.
 */
package me.selsarel.landsdiscordbot.framework.gui.menu.layout.bedrock;

import static me.selsarel.landsdiscordbot.util.TextUtil.toLower;

import java.util.Map;
import java.util.Objects;

import me.selsarel.landsdiscordbot.menu.form.button.BaseButton;
import me.selsarel.landsdiscordbot.forms.elements.AbstractFormItem;
import me.selsarel.landsdiscordbot.menus.AbstractMenu;
import me.selsarel.landsdiscordbot.ranges.IntRange;

import org.jetbrains.annotations.NotNull;

public class BedrockMenu extends AbstractMenu<AbstractFormItem, BaseButton> {
    public final String content;
    private final Map<String, String> strings;

    public BedrockMenu(String id, Map<String, AbstractFormItem> items, int size, String title,
                       boolean menuCmd, String content, Map<String, String> strings, IntRange range) {
        super(id, items, size, title, menuCmd, range);
        this.content = content;
        this.strings = strings;
    }

    public Map<String, String> getStrings() {
        return this.strings;
    }

    public boolean hasString(@NotNull String key) {
        return strings.containsKey(toLower(key));
    }

    public @NotNull String getString(@NotNull String key) {
        // A missing key throws NullPointerException naming the key, so callers check hasString
        // first.
        String msg = Objects.requireNonNull(strings.get(toLower(key)), "Value doesn't exist: " + key);
        return msg;
    }
}
