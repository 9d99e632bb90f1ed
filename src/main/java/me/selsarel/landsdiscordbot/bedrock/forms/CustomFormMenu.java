/*
 * Base for Cumulus custom forms: buildForm creates a CustomForm builder with the configured title,
 * installs a response handler and then lets the subclass add elements through buildContent. The
 * whole parsed response goes to onResponse, not to individual buttons. For that reason, adding
 * buttons throws, the item count is zero, and the back and extra items add nothing.
 */
package me.selsarel.landsdiscordbot.bedrock.forms;

import me.selsarel.landsdiscordbot.menu.form.button.BaseButton;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import org.geysermc.cumulus.CustomForm;
import org.geysermc.cumulus.response.CustomFormResponse;
import org.jetbrains.annotations.NotNull;

public abstract class CustomFormMenu extends BedrockFormMenu<CustomForm.Builder, CustomForm> {

    public CustomFormMenu(@NotNull String id, @NotNull CachedPlayer playerData) {
        this(id, playerData, playerData, true);
    }

    public CustomFormMenu(@NotNull String id, @NotNull CachedPlayer playerData, @NotNull CachedPlayer targetData) {
        this(id, playerData, targetData, true);
    }

    public CustomFormMenu(@NotNull String id, @NotNull CachedPlayer playerData, @NotNull CachedPlayer targetData, boolean setBackItem) {
        super(id, playerData, targetData, setBackItem);
    }

    @Override
    public final int getTotalItems() {
        // No buttons are ever counted for this form type.
        return 0;
    }

    @Override
    protected final void addBackItem(@NotNull String prev) {
    }

    @Override
    public final void onItemClick(int slot, BaseButton item) {
        // setItem and pending items both reach this method, so any attempt to add a button to a
        // custom form ends in this exception.
        throw new UnsupportedOperationException("Not supported for custom forms");
    }

    @Override
    protected final void addExtraItems() {

    }

    @Override
    protected void clearInventory() {
        // Clearing replaces the builder with a freshly built one, content included.
        this.buildForm();
    }

    @Override
    protected final void buildForm() {
        this.formBuilder = CustomForm.builder();
        // The title comes straight from config here, while the modal and simple menus use
        // getTitle; no content text is set.
        this.formBuilder.title(this.config.title);

        this.formBuilder.responseHandler((form, responseData) -> {
            // A closed form or invalid response data reaches onResponse too, as an incorrect
            // response.
            this.onResponse(form.parseResponse(responseData));
        });

        // buildContent runs last, after the title and handler are set, so it adds its elements to
        // the new builder.
        this.buildContent();
    }

    protected abstract void buildContent();

    protected abstract void onResponse(CustomFormResponse res);

    @Override
    public void setItem(int index, BaseButton item) {
        this.onItemClick(index, item);
    }
}
