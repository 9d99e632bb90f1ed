/*
 * Supplies an optional ItemProcessor; callers must handle a null result.
 */
package me.selsarel.landsdiscordbot.core.service.item;

import org.jetbrains.annotations.Nullable;

public interface Provider {

    @Nullable ItemProcessor getHandler();
}
