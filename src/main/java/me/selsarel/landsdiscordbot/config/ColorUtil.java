package me.selsarel.landsdiscordbot.config;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

/**
 * Parses hex color codes from the config into colors for Discord embeds.
 */
public class ColorUtil {

    /**
     * Parses a hex code such as "#04eb00" (the leading "#" is optional).
     *
     * @throws NumberFormatException if the text is not a hex number
     */
    @NotNull
    public static Color parseColor(@NotNull String hex) {
        String code = hex.trim();
        if (code.startsWith("#")) {
            code = code.substring(1);
        }

        // Color(int) uses the low 24 bits as RGB with full alpha, so "#04eb00" gives 0x04EB00.
        // Spaces are trimmed first. An empty code throws, and so does a code above 7fffffff,
        // because it overflows an int.
        return new Color(Integer.parseInt(code, 16));
    }
}
