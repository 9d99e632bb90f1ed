package me.selsarel.core.util;

import java.awt.Color;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for the keys and values of the Discord language files.
 */
public class LocalizedMessage {

    /**
     * Only static helpers; never instantiated.
     */
    private LocalizedMessage() {
    }

    /**
     * Lower-cases a key or locale name without regard to the JVM locale, so "en_US" and "EN_us"
     * map to the same entry.
     */
    @NotNull
    public static String normalize(@NotNull String key) {
        return key.toLowerCase(Locale.ROOT);
    }

    /**
     * Reads a hex color such as "#5865F2", "5865F2" or "0x5865F2".
     *
     * @return the color, or null when the text is no hex color
     */
    @Nullable
    public static Color parseColor(@NotNull String hex) {
        String value = hex.trim();

        if (value.startsWith("#")) {
            value = value.substring(1);
        } else if (value.startsWith("0x") || value.startsWith("0X")) {
            value = value.substring(2);
        }

        try {
            // parseInt rejects values above 7FFFFFFF, so "FFFFFFFF" gives null; Color keeps only
            // the low 24 bits as RGB.
            return new Color(Integer.parseInt(value, 16));
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
