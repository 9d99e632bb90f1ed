/*
 * Button for a simple list form, built from an item config looked up by id and added with or
 * without an image. The short create reads the image type and path from that config, while the
 * long one takes them as arguments. addToMenu chooses one of four builder calls depending on
 * whether the item is optional and whether a path was given.
 */
package me.selsarel.landsdiscordbot.menu.form.button;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.geysermc.cumulus.SimpleForm;
import org.geysermc.cumulus.response.SimpleFormResponse;
import org.geysermc.cumulus.util.FormImage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import me.selsarel.landsdiscordbot.bedrock.forms.BedrockFormMenu;
import me.selsarel.landsdiscordbot.forms.elements.AbstractFormItem;

public class SimpleFormButton extends FormButton<SimpleForm.Builder, SimpleForm, SimpleFormResponse> {

    protected SimpleFormButton(@NotNull BedrockFormMenu<SimpleForm.Builder, SimpleForm> menu, @Nullable Predicate<SimpleFormResponse> action, AbstractFormItem menuItemConfigBase, @Nullable String[] placeholders, @Nullable Callable<String[]> values) {
        super(menu, action, menuItemConfigBase, placeholders, values);
    }

    @NotNull
    public static SimpleFormButton create(BedrockFormMenu<SimpleForm.Builder, SimpleForm> menu, String id, @Nullable String[] placeholders, @Nullable Callable<String[]> values, @Nullable Predicate<SimpleFormResponse> action) {
        // The config is fetched here only for its image fields, and the long create looks the item
        // up again by the same id.
        AbstractFormItem config = menu.getConfig().getItem(id);
        return create(menu, id, config.imageType, config.imagePath, placeholders, values, action);
    }

    @NotNull
    public static SimpleFormButton create(BedrockFormMenu<SimpleForm.Builder, SimpleForm> menu, String id, FormImage.Type type, String texture, @Nullable String[] placeholders, @Nullable Callable<String[]> values, @Nullable Predicate<SimpleFormResponse> action) {
        SimpleFormButton button = new SimpleFormButton(menu, action, menu.getConfig().getItem(id), placeholders, values);
        button.applyImage(menu, type, texture);
        return button;
    }

    @Override
    public void addToMenu(BedrockFormMenu<SimpleForm.Builder, SimpleForm> menu, FormImage.Type type, String path) {
        menu.addPendingItem(this, inv -> {
            if (config.optional) {
                // A null path means no image, so the type argument is ignored and the plain button
                // overload is used.
                if (path == null) {
                    inv.optionalButton(replacePlaceholders(menu), true);
                } else {
                    // Optional buttons use the optionalButton overloads, with true as the last
                    // argument.
                    inv.optionalButton(replacePlaceholders(menu), type, path, true);
                }
            } else {
                if (path == null) {
                    inv.button(replacePlaceholders(menu));
                } else {
                    inv.button(replacePlaceholders(menu), type, path);
                }
            }
        });
    }

}
