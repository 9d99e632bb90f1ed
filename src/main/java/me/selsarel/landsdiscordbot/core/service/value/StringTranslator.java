package me.selsarel.landsdiscordbot.core.service.value;

import org.jetbrains.annotations.NotNull;

/**
 * This interface allows translation of a single string.
 */
public interface StringTranslator {
    /**
     * Translates a single string.
     *
     * @param string String
     * @return Translated
     */
    @NotNull
    String translate(@NotNull String string);
}
