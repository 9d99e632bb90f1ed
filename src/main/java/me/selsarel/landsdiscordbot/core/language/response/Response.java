/*
 * Carries one message as a key with placeholder and value arrays plus a SUCCESS or FAILURE type.
 * It delivers the message in three ways: as chat through the player's sendMessage, as plain text
 * through translate, or inside an open menu. Chest menus get a message item built by
 * ChildMenuItem. Bedrock form menus get a ClickResponseForm. Any other menu type throws
 * IllegalArgumentException. A null key means the response carries no message, so send and
 * translate return null and a chest item shows no lore.
 */
package me.selsarel.landsdiscordbot.core.language.response;

import java.util.Collections;

import me.selsarel.landsdiscordbot.item.ItemUtils;
import me.selsarel.landsdiscordbot.menus.AbstractMenu;
import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.ui.form.button.ClickResponseForm;
import me.selsarel.landsdiscordbot.item.menu.base.AbstractMenuItem;
import me.selsarel.landsdiscordbot.item.menu.base.impl.ChildMenuItem;
import me.selsarel.landsdiscordbot.menu.base.Menu;
import me.selsarel.landsdiscordbot.bedrock.forms.BedrockFormMenu;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Response {
    /**
     * May be null. Responses built only to carry a value use a null key so that sending does
     * nothing.
     */
    protected final String key;
    @Nullable
    protected final String[] placeholders;
    @Nullable
    protected final String[] values;
    @NotNull
    protected final ResponseType type;

    public Response(@NotNull ResponseType responseType, String key, @Nullable String[] placeholders, @Nullable String[] values) {
        this.key = key;
        this.placeholders = placeholders;
        this.values = values;
        this.type = responseType;
    }

    public final <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> void show(@NotNull M menu) {
        this.showWithCallback(menu, null);
    }

    public final <M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> void showWithCallback(@NotNull M menu, @Nullable Runnable onRemoved) {
        // The item id is the type name plus "_message", for example "FAILURE_message". Its lore is
        // produced lazily: the supplier translates for the menu's player and passes the text to
        // ItemUtils.wrapLore with 40, or gives an empty list when there is no key.
        if (menu instanceof ChestMenu chestMenu) {
            // The message item takes the place of the item the player clicked last.
            ChildMenuItem.create(chestMenu, this.type.toString() + "_message", chestMenu.getLastClickedSlot(), null, null, "{message}", () -> {
                String ms = this.translate(menu.playerData);
                return ms == null ? Collections.emptyList() : ItemUtils.wrapLore(ms, 40);
            }, onRemoved);
        } else {
            // Bedrock form menus open a ClickResponseForm asynchronously instead, filling its
            // "{message}" placeholder with the translated text. Everything else is rejected.
            if (!(menu instanceof BedrockFormMenu<?, ?>)) {
                throw new IllegalArgumentException("Unknown menu type");
            }

            (new ClickResponseForm(menu.playerData, null, this.type.toString() + "_message", new String[]{"{message}"},
                    () -> new String[]{this.translate(menu.playerData)}, null)).openAsync();
        }

    }

    /**
     * Accepts a menu with unknown type arguments and casts it to the raw concrete class so the
     * generic showWithCallback can be called. It uses the same chest/Bedrock split and shows the
     * message without a removal callback.
     */
    public final void showAny(@NotNull Menu<?, ?, ?, ?> menu) {
        if (menu instanceof ChestMenu) {
            this.showWithCallback((ChestMenu) menu, null);
        } else {
            if (!(menu instanceof BedrockFormMenu)) {
                throw new IllegalArgumentException("Unknown menu type");
            }

            this.showWithCallback((BedrockFormMenu) menu, null);
        }

    }

    @NotNull
    public final ResponseType getType() {
        return this.type;
    }

    @Nullable
    public final Object send(@NotNull CachedPlayer playerData) {
        return this.send(playerData, false);
    }

    @Nullable
    public final Object send(@NotNull CachedPlayer playerData, boolean checkLastMsgSpam) {
        return this.key == null ? null : playerData.sendMessage(this.key, this.placeholders, this.values, checkLastMsgSpam);
    }

    @Nullable
    public final String translate(@NotNull CachedPlayer playerData) {
        // Leaves the prefix out and returns the resolved text rather than sending it.
        return this.key == null ? null : playerData.getMessageManager().translateMessage(this.key, this.placeholders, this.values, false);
    }
}
