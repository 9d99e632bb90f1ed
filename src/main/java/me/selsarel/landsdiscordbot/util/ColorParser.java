package me.selsarel.landsdiscordbot.util;

import org.bukkit.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Parses color codes written in config files.
 */
public class ColorParser {

    private ColorParser() {

    }

    /**
     * Parses a hex color such as "#ff8800"; the leading "#" is optional.
     *
     * @throws NumberFormatException if the text is not a hex number
     */
    @NotNull
    public static Color parse(@NotNull String input) {
        String hex = input.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }

        // Example: "ff8800" gives 0xFF8800. More than six digits, or a minus sign, makes fromRGB
        // throw IllegalArgumentException.
        return Color.fromRGB(Integer.parseInt(hex, 16));
    }
}
