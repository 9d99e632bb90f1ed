package me.selsarel.landsdiscordbot.framework.util;

import java.util.Locale;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Turns a config name such as "view-channel" or "view channel" into the enum constant name VIEW_CHANNEL.
     */
    public static String toEnumName(String name) {
        // Trim comes first so outer spaces do not turn into underscores. Locale.ROOT keeps the
        // casing the same under any system locale.
        return name.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
    }
}
