/*
 * Wraps a typed response whose value may never be null. Every constructor passes the value through
 * Preconditions.checkNotNull, which throws NullPointerException naming "value". The final resolve
 * keeps that guarantee on the way out.
 */
package me.selsarel.landsdiscordbot.core.language.response;

import com.google.common.base.Preconditions;

import java.util.Objects;

import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RequiredResponse<T> extends TypedResponse<T> {
    public RequiredResponse(@NotNull ResponseType responseType, @Nullable String key, @Nullable String[] placeholders, @Nullable String[] values, @NotNull T value) {
        super(responseType, key, placeholders, values, Preconditions.checkNotNull(value, "value"));
    }

    public RequiredResponse(@NotNull Response resp, @NotNull T value) {
        super(resp, Preconditions.checkNotNull(value, "value"));
    }

    public RequiredResponse(@NotNull T value) {
        super(Preconditions.checkNotNull(value, "value"));
    }

    @Override
    @NotNull
    public final T resolve(@Nullable CachedPlayer playerData) {
        // super.resolve sends the message when a player is given and then returns the stored
        // value, which the constructors already forced to be non-null.
        return Objects.requireNonNull(super.resolve(playerData), "expected non null result");
    }
}
