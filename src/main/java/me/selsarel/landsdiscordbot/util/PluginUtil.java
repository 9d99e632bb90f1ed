package me.selsarel.landsdiscordbot.util;

import java.util.concurrent.CompletableFuture;

import me.selsarel.landsdiscordbot.core.CorePlugin;

public class PluginUtil {

    /**
     * Config option holding the address that answers with the latest version as plain text.
     */
    public static final String UPDATE_URL_OPTION = "general.update-url";

    private PluginUtil() {

    }

    /**
     * Fetches the latest version off the main thread from the address set in
     * {@value #UPDATE_URL_OPTION}. If the option is missing or the request fails, a warning is
     * logged and the future completes with "unknown".
     *
     * @param notify whether a version different from the installed one is announced in the console
     * @return the latest version as published
     */
    public static CompletableFuture<String> checkUpdateAsync(boolean notify) {
        // Config and version are read on the calling thread; only the fetch runs asynchronously.
        String url = CorePlugin.getInstance().getConfiguration().getString(UPDATE_URL_OPTION);
        String installed = CorePlugin.getInstance().getPlugin().getDescription().getVersion();

        // With no executor given, this runs on the common ForkJoinPool.
        return CompletableFuture.supplyAsync(() -> {
            if (url == null || url.isBlank()) {
                CorePlugin.logWarning("No update address set in option " + UPDATE_URL_OPTION + ", skipping update check.");
                return "unknown";
            }

            try {
                // Trimmed so a trailing newline in the response does not make every comparison
                // differ.
                String latest = NetUtils.fetch(url).trim();

                // A plain string comparison, so any different text is announced, even a lower
                // version.
                if (notify && !latest.equals(installed)) {
                    CorePlugin.logInfo("A new version is available: " + latest + " (installed: " + installed + ")");
                }

                return latest;
            } catch (Exception ex) {
                CorePlugin.logWarning("Failed to check for updates: " + ex);
                return "unknown";
            }
        });
    }
}
