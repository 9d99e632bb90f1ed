/*
 * Adds a carried value to a Response so a check can return its result and also report it to a
 * player. Several helpers send the message only when a player is given and a condition holds:
 * resolve always, resolveIfMissing only on a null value, equalsValue on a match, and isNullValue
 * on null. getValueIn shows the message in a menu instead, then returns the value. The value-only
 * constructor makes a SUCCESS response with no key, so sending from it does nothing.
 */
package me.selsarel.landsdiscordbot.core.language.response;

import me.selsarel.landsdiscordbot.menus.AbstractMenu;
import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.item.menu.base.AbstractMenuItem;
import me.selsarel.landsdiscordbot.menu.base.Menu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public class TypedResponse<T> extends Response {
    protected final T value;

    public TypedResponse(@NotNull ResponseType responseType, @Nullable String key, @Nullable String[] placeholders, @Nullable String[] values, T value) {
        super(responseType, key, placeholders, values);
        this.value = value;
    }

    public TypedResponse(@NotNull Response resp, T value) {
        // Copies type, key and the two array references from another response, so both share the
        // same arrays.
        this(resp.type, resp.key, resp.placeholders, resp.values, value);
    }

    public final <M extends Menu<M, S, V, X>, S extends AbstractMenu<V, X>, V extends GuiValue, X extends AbstractMenuItem<V>> T getValueIn(@NotNull M menu) {
        this.show(menu);
        return this.value;
    }

    @Nullable
    public T resolveIfMissing(@Nullable CachedPlayer playerData) {
        if (this.value == null && playerData != null) {
            this.send(playerData);
        }

        return this.value;
    }

    @Nullable
    public T resolve(@Nullable CachedPlayer playerData) {
        if (playerData != null) {
            this.send(playerData);
        }

        return this.value;
    }

    public TypedResponse(T value) {
        super(ResponseType.SUCCESS, null, null, null);
        this.value = value;
    }

    /**
     * Example: a stored 5 compared with 5 sends the message and returns true, while a comparison
     * with 6 returns false without sending.
     */
    public final boolean equalsValue(T val, @Nullable CachedPlayer playerData) {
        // A null value is equal only to a null argument.
        if (Objects.equals(this.value, val)) {
            if (playerData != null) {
                this.send(playerData);
            }

            return true;
        } else {
            return false;
        }
    }

    public final boolean isNullValue(@Nullable CachedPlayer playerData) {
        if (this.value == null) {
            if (playerData != null) {
                this.send(playerData);
            }

            return true;
        } else {
            return false;
        }
    }

    public final T getValue() {
        return this.value;
    }
}
