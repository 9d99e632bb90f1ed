/*
 * Builds Cumulus modal forms and routes a click to the FormButton registered under the clicked id.
 * buildForm puts the title, optional content and a response handler on a fresh ModalForm builder.
 * A response with id -1 closes the viewer's menu instead. addBackItem adds a back button only when
 * a parent menu exists, and a close button only while fewer than two button ids have been given
 * out.
 */
package me.selsarel.landsdiscordbot.bedrock.forms;

import java.util.Objects;

import me.selsarel.landsdiscordbot.menu.form.button.FormButton;
import me.selsarel.landsdiscordbot.menu.form.button.ModalFormButton;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import org.geysermc.cumulus.ModalForm;
import org.geysermc.cumulus.response.ModalFormResponse;
import org.jetbrains.annotations.NotNull;

public abstract class ModalFormMenu extends BedrockFormMenu<ModalForm.Builder, ModalForm> {

    public ModalFormMenu(@NotNull String id, @NotNull CachedPlayer playerData) {
        this(id, playerData, playerData, true);
    }

    public ModalFormMenu(@NotNull String id, @NotNull CachedPlayer playerData, @NotNull CachedPlayer targetData) {
        this(id, playerData, targetData, true);
    }

    public ModalFormMenu(@NotNull String id, @NotNull CachedPlayer playerData, @NotNull CachedPlayer targetData, boolean setBackItem) {
        super(id, playerData, targetData, setBackItem);
    }

    @Override
    protected final int getTotalItems() {
        return 0;
    }

    @Override
    protected void addBackItem(@NotNull String prev) {
        if (this.getParentMenu() != null) {
            // The {back} placeholder in the back label is filled with prev.
            ModalFormButton.create(this, "back", new String[]{ "{back}" }, () -> new String[]{ prev }, response -> {
                this.openParent();
                return false;
            });
        }

        // The check reads getSlotCount, so it counts only buttons that already hold an id at this
        // point.
        if (this.getSlotCount() < 2) { // close button
            ModalFormButton.create(this, "close", null, null, res -> {
                this.closeForPlayer();
                return false;
            });
        }
    }

    @Override
    protected void clearInventory() {
        this.buildForm();
    }

    @Override
    protected final void buildForm() {
        this.formBuilder = ModalForm.builder();
        this.formBuilder.title(this.getTitle());

        String content = this.getContent();
        // Content is optional; null leaves the form body unset.
        if (content != null) {
            this.formBuilder.content(content);
        }

        this.formBuilder.responseHandler((form, responseData) -> {
            ModalFormResponse response = form.parseResponse(responseData);
            int id = response.getClickedButtonId();

            // -1 is treated as the form closing without a button choice, so the viewer's menu is
            // closed instead of any button running.
            if (id == -1) {
                this.playerData.closeMenu();
            } else {
                // An id with no registered button fails at once with the id in the message, not
                // with a bare null access inside handleResponse.
                FormButton<ModalForm.Builder, ModalForm, ModalFormResponse> button = Objects.requireNonNull((FormButton<ModalForm.Builder, ModalForm, ModalFormResponse>) this.getItem(id), "Clicked button doesn't exist: " + id);
                button.handleResponse(this.playerData.getPlayer(), response);
            }
        });
    }
}
