/*
 * Shared base of form buttons that renders the configured display name with its placeholders
 * filled in and carries a numeric button id.
 */
package me.selsarel.landsdiscordbot.menu.form.button;

import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import me.selsarel.landsdiscordbot.bedrock.forms.BedrockFormMenu;
import me.selsarel.landsdiscordbot.forms.elements.AbstractFormItem;
import me.selsarel.landsdiscordbot.item.menu.base.AbstractMenuItem;

public abstract class BaseButton extends AbstractMenuItem<AbstractFormItem> {
    protected BaseButton(AbstractFormItem menuItemConfigBase, @Nullable String[] placeholders, @Nullable Callable<String[]> values) {
        super(menuItemConfigBase, placeholders, values);
    }

    @NotNull
    protected final String replacePlaceholders(@Nullable BedrockFormMenu<?, ?> menu) {
        // The offset given to mergePlaceholders is the length of the placeholder array, or 0 when
        // that array is null.
        return StringUtils.replaceEach(config.displayName, addPlaceholders(menu, placeholders), mergePlaceholders(menu, values, placeholders == null ? 0 : placeholders.length));
    }

    /**
     * Stays 0 until setButtonId is called.
     */
    private int buttonId = 0;
    public int getButtonId() {
        return buttonId;
    }

    public void setButtonId(int id) {
        buttonId = id;
    }
}
