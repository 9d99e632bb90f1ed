package me.selsarel.landsdiscordbot.framework.gui.form.bedrock.forms;

import java.util.function.Consumer;

import me.selsarel.landsdiscordbot.bedrock.forms.CustomFormMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.geysermc.cumulus.response.CustomFormResponse;
import org.jetbrains.annotations.NotNull;

/**
 * A custom form with one text input, labelled by the menu's "input" string.
 */
public class TextInputMenu extends CustomFormMenu {
    private final Consumer<String> callback;

    public TextInputMenu(@NotNull CachedPlayer playerData, Consumer<String> callback) {
        super("input", playerData);
        this.callback = callback;
        init();
    }

    @Override
    protected void buildContent() {
        formBuilder.input(config.getString("input"));
    }

    @Override
    protected void onResponse(CustomFormResponse response) {
        // An incorrect response reaches the callback as null, so callbacks must handle null.
        // closeForPlayer() runs after the callback in both cases.
        callback.accept(response.isCorrect() ? response.getInput(0) : null);
        closeForPlayer();
    }
}
