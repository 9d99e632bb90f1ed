package me.selsarel.landsdiscordbot.core.time;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class KeyFormatter {
    private KeyFormatter() {
    }

    /**
     * Normalises a key so that differently written forms of one name find the same entry:
     * surrounding spaces are removed and letters lower-cased, e.g. " Players " gives "players".
     */
    @NotNull
    public static String format(@NotNull String key) {
        // Locale.ROOT keeps lower-casing the same on every server locale; a Turkish default would
        // turn "I" into a dotless i.
        return key.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Cuts the text to at most maxLength characters, e.g. ("Notch_the_builder_1", 16) gives
     * "Notch_the_builde". Shorter text is returned as it is.
     */
    @NotNull
    public static String format(@NotNull String text, int maxLength) {
        // maxLength must not be negative, since substring throws then.
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
}
