/*
 * Button for a two-button modal form. It takes the first or second button position depending on
 * how many slots the menu already holds. create always passes the PATH type and a null path, and
 * addToMenu ignores both, so modal buttons carry no image.
 */
package me.selsarel.landsdiscordbot.menu.form.button;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.geysermc.cumulus.ModalForm;
import org.geysermc.cumulus.response.ModalFormResponse;
import org.geysermc.cumulus.util.FormImage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import me.selsarel.landsdiscordbot.bedrock.forms.BedrockFormMenu;
import me.selsarel.landsdiscordbot.forms.elements.AbstractFormItem;

public class ModalFormButton extends FormButton<ModalForm.Builder, ModalForm, ModalFormResponse> {

    protected ModalFormButton(@NotNull BedrockFormMenu<ModalForm.Builder, ModalForm> menu, @Nullable Predicate<ModalFormResponse> action, AbstractFormItem menuItemConfigBase, @Nullable String[] placeholders, @Nullable Callable<String[]> values) {
        super(menu, action, menuItemConfigBase, placeholders, values);
    }

    @NotNull
    public static ModalFormButton create(BedrockFormMenu<ModalForm.Builder, ModalForm> menu, String id, @Nullable String[] placeholders, @Nullable Callable<String[]> values, @Nullable Predicate<ModalFormResponse> action) {
        ModalFormButton button = new ModalFormButton(menu, action, menu.getConfig().getItem(id), placeholders, values);
        button.applyImage(menu, FormImage.Type.PATH, null);
        return button;
    }

    @Override
    public void addToMenu(BedrockFormMenu<ModalForm.Builder, ModalForm> menu, FormImage.Type type, String path) {
        // The placement runs inside the callback handed to addPendingItem, so the slot count is
        // whatever the menu reports when that callback executes.
        menu.addPendingItem(this, inv -> {
            if (config.optional) {
                // A count below 1 takes button1 and a count of exactly 1 takes button2. With 2 or
                // more the button is not placed. Optional buttons pass true as the extra flag.
                if (menu.getSlotCount() < 1) {
                    inv.optionalButton1(replacePlaceholders(menu), true);
                } else if (menu.getSlotCount() < 2) {
                    inv.optionalButton2(replacePlaceholders(menu), true);
                }
            } else {
                if (menu.getSlotCount() < 1) {
                    inv.button1(replacePlaceholders(menu));
                } else if (menu.getSlotCount() < 2) {
                    inv.button2(replacePlaceholders(menu));
                }
            }
        });
    }

}
