package me.selsarel.landsdiscordbot.core.service.value;

import org.bukkit.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads typed values by path.
 */
public interface ValueParser {
    /**
     * parse a boolean
     *
     * @param path Path
     * @return  parsed boolean
     */
    boolean parseBoolean(@NotNull String path);

    /**
     * parse a double
     *
     * @param path Path
     * @return parsed double
     */
    double parseDouble(@NotNull String path);

    /**
     * parse a int
     *
     * @param path Path
     * @return parsed integer
     */
    int parseInt(@NotNull String path);

    /**
     * get a string
     *
     * @param path Path
     * @return the raw value or null
     */
    @Nullable
    String lookupString(@NotNull String path);

    /**
     * get a color
     *
     * @param path Path
     * @return the color
     */
    @NotNull
    Color parseColor(@NotNull String path);

    /**
     * parse a long
     *
     * @param path Path
     * @return parsed long
     */
    long parseLong(@NotNull String path);

    /**
     * If a flag is set or not
     *
     * @param flag Flag
     * @return Is set
     */
    boolean isFlagSet(@NotNull String flag);
}
