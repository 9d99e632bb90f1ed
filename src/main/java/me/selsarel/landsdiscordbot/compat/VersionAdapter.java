package me.selsarel.landsdiscordbot.compat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Version-dependent operations: color codes, inventory handling and the command list sent to the
 * clients.
 */
public abstract class VersionAdapter {
    /**
     * A hex color as written in texts, e.g. #04eb00.
     */
    public static final Pattern hexColorPattern = Pattern.compile("#[a-fA-F0-9]{6}");

    private final ServerVersion version;
    private final String versionString;

    public VersionAdapter(@NotNull ServerVersion version, @NotNull String versionString) {
        this.version = version;
        this.versionString = versionString;
    }

    public ServerVersion getVersion() {
        return version;
    }

    public String getVersionString() {
        return versionString;
    }

    /**
     * Turns '&' color codes into '§' codes, and hex colors (#rrggbb, also written &#rrggbb) into
     * the '§x§r§r§g§g§b§b' form.
     */
    public String translate(@NotNull String text) {
        // Example: "&#04eb00Hi" becomes "§x§0§4§e§b§0§0Hi". Upper-case digits are lowered, so
        // "#04EB00" gives the same. Any '#' followed by six hex digits is taken as a color, even
        // inside other text.
        Matcher matcher = hexColorPattern.matcher(text);
        StringBuilder builder = new StringBuilder(text.length());
        int last = 0;

        while (matcher.find()) {
            int start = matcher.start();
            // "&#rrggbb" is the same color as "#rrggbb".
            int prefixStart = start > 0 && text.charAt(start - 1) == '&' ? start - 1 : start;
            builder.append(text, last, prefixStart);
            builder.append(ChatColor.COLOR_CHAR).append('x');

            // substring(1) drops the '#', leaving exactly six digits, each with its own '§'.
            for (char c : matcher.group().substring(1).toCharArray()) {
                builder.append(ChatColor.COLOR_CHAR).append(Character.toLowerCase(c));
            }

            // Continues after the six digits, so the original "#rrggbb" is not copied.
            last = matcher.end();
        }

        // Copies the text after the last match; with no match, this is the whole text.
        builder.append(text, last, text.length());
        // Runs after the hex pass. The '§' codes built above are left alone, and the remaining '&'
        // codes such as "&a" become '§a'.
        return ChatColor.translateAlternateColorCodes('&', builder.toString());
    }

    /**
     * Colors a name the same way as any other text.
     */
    public String colorize(@NotNull String text) {
        return translate(text);
    }

    public void closeInventory(@NotNull Player player) {
        player.closeInventory();
    }

    /**
     * Shows the new title on the inventory the player has open.
     */
    public void updateInventory(@NotNull Player player, @NotNull String title) {
        // The title is set first, then updateInventory resends the open view to the client.
        player.getOpenInventory().setTitle(title);
        player.updateInventory();
    }

    /**
     * Sends the updated command list to the players, so newly registered aliases are known to the
     * clients. The server method is not part of the API; it is looked up at runtime.
     *
     * @throws NoSuchMethodException if the server has no such method
     */
    public void refreshCommands() throws NoSuchMethodException {
        Object server = Bukkit.getServer();
        // getMethod finds public methods only, inherited ones included. A missing method is passed
        // to the caller as NoSuchMethodException, while a failure inside the call is wrapped in
        // IllegalStateException.
        java.lang.reflect.Method method = server.getClass().getMethod("syncCommands");

        try {
            method.invoke(server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to sync commands", e);
        }
    }

    /**
     * A Minecraft version, major.minor.patch (1.20.4 is major 1, minor 20, patch 4).
     */
    public static final class ServerVersion {
        /**
         * Major and minor are required and patch is optional. find() takes the first match
         * anywhere, so "1.20-R0.1" gives 1.20.0 and "1.20.4-R0.1-SNAPSHOT" gives 1.20.4.
         */
        private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

        private final int major;
        private final int minor;
        private final int patch;

        public ServerVersion(int major, int minor, int patch) {
            this.major = major;
            this.minor = minor;
            this.patch = patch;
        }

        /**
         * Reads the version from the start of a version string such as "1.20.4-R0.1-SNAPSHOT".
         */
        public static ServerVersion parse(@NotNull String version) {
            Matcher matcher = VERSION_PATTERN.matcher(version);

            if (!matcher.find()) {
                throw new IllegalArgumentException("Not a version: " + version);
            }

            // A run of digits beyond the int range makes parseInt throw NumberFormatException.
            return new ServerVersion(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3)));
        }

        /**
         * The version of the running server.
         */
        public static ServerVersion current() {
            // Needs a running server, since the version string comes from Bukkit.
            return parse(Bukkit.getBukkitVersion());
        }

        public int getMinor() {
            return minor;
        }

        /**
         * Always three parts: a parsed "1.20" is written as "1.20.0".
         */
        public String toVersionString() {
            return major + "." + minor + "." + patch;
        }
    }
}
