/*
 * Form button that handles a player's reply by first running the item's configured command action
 * and then its response predicate. When no predicate is given, a default one refreshes the whole
 * menu and returns false. applyImage adds the button through the subclass's addToMenu, but only
 * when the item is enabled.
 */
package me.selsarel.landsdiscordbot.menu.form.button;

import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.entity.Player;
import org.geysermc.cumulus.Form;
import org.geysermc.cumulus.response.FormResponse;
import org.geysermc.cumulus.util.FormBuilder;
import org.geysermc.cumulus.util.FormImage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.menu.base.Menu;
import me.selsarel.landsdiscordbot.bedrock.forms.BedrockFormMenu;
import me.selsarel.landsdiscordbot.forms.elements.AbstractFormItem;

public abstract class FormButton<T extends FormBuilder<T, F>, F extends Form, B extends FormResponse> extends BaseButton {
    @Nullable
    private final Predicate<B> action;

    protected FormButton(@NotNull BedrockFormMenu<T, F> menu, @Nullable Predicate<B> action, AbstractFormItem menuItemConfigBase, @Nullable String[] placeholders, @Nullable Callable<String[]> values) {
        super(menuItemConfigBase, placeholders, values);
        // The default captures the menu, so answering a button built without an action rebuilds
        // that menu.
        this.action = action == null ? r -> {
            menu.refreshAll();
            return false;
        } : action;
    }

    public abstract void addToMenu(BedrockFormMenu<T, F> menu, @NotNull FormImage.Type type, @Nullable String path);

    public final boolean handleResponse(Player player, B response) {
        Consumer<Player> callable = config.commandAction;

        if (callable != null) {
            // A failing command action is logged, and the predicate still runs afterwards.
            try {
                callable.accept(player);
            } catch (Exception ex) {
                CorePlugin.logError("Failed to execute base item callable.", ex);
            }
        }

        // The result is whatever the predicate returns, and the default predicate returns false.
        return action != null && action.test(response);
    }

    public final void applyImage(BedrockFormMenu<T, F> menu, @NotNull FormImage.Type type, @Nullable String path) {
        // Only enabled items play their sound for the viewing player and are added; others are
        // skipped entirely.
        if (config.isEnabled()) {
            config.playSound(menu.playerData.getPlayer());
            addToMenu(menu, type, path);
        }
    }

    @Override
    public boolean isAllowed(@Nullable Menu<?, ?, ?, ?> menu) {
        // Reports false for every menu.
        return false;
    }

}
