/*
 * A modal form with a single button that reads "disable" or "enable", depending on the value it
 * was given. The title and content come from config under the message id, with placeholders filled
 * by the supplier on every call. Pressing the button passes the response to responseHandler, and
 * the form reopens when the handler returns true.
 */
package me.selsarel.landsdiscordbot.ui.form.button;

import java.util.concurrent.Callable;
import java.util.function.Function;

import me.selsarel.landsdiscordbot.menu.form.button.ModalFormButton;
import me.selsarel.landsdiscordbot.bedrock.forms.ModalFormMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.apache.commons.lang3.StringUtils;
import org.geysermc.cumulus.response.ModalFormResponse;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToggleForm extends ModalFormMenu {
    private final String[] placeholders;
    private final Callable<String[]> replacementsSupplier;
    private final Function<ModalFormResponse, Boolean> responseHandler;
    private final String messageId;
    private final boolean currentValue;

    public ToggleForm(String id, @NotNull CachedPlayer playerData, String[] placeholderArgs, Callable<String[]> valueSupplier, boolean currVal, Function<ModalFormResponse, Boolean> consumer) {
        super("toggle", playerData);

        this.messageId = id;
        this.currentValue = currVal;
        this.placeholders = placeholderArgs;
        this.replacementsSupplier = valueSupplier;
        this.responseHandler = consumer;

        // init() is called only after all fields are set, so overrides reached from it can read
        // them.
        init();
    }

    @Override
    public @NotNull String getTitle() {
        try {
            // Here the supplier is called unconditionally, so it must not be null. Anything it
            // throws is rethrown wrapped in a RuntimeException.
            return super.getTitle().replace("{title}", StringUtils.replaceEach(config.getString(messageId + ".title"), placeholders, replacementsSupplier.call()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected @Nullable String getContent() {
        try {
            // When there is no content template, the result is null and the supplier is not
            // called.
            return config.content == null ? null : config.content.replace("{content}", StringUtils.replaceEach(config.getString(messageId + ".content"), placeholders, replacementsSupplier.call()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void addExtraItems() {
        // currentValue chooses the button: true shows the "disable" entry and false the "enable"
        // one. The same placeholders and supplier fill its text.
        ModalFormButton.create(this, currentValue ? "disable" : "enable", placeholders, replacementsSupplier, modalFormResponse -> {
            if (responseHandler.apply(modalFormResponse)) {
                reopen();
            }

            // The callback returns false whatever the handler said; a successful change is shown
            // by reopen() instead.
            return false;
        });
    }
}
