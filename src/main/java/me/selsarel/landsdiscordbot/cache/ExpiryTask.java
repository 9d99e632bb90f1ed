/*
 * Runs one sweep over every registered ExpiringCache. The per-cache catch lets the remaining
 * caches still be swept when one fails, and the outer catch logs failures in reaching the registry
 * itself.
 */
package me.selsarel.landsdiscordbot.cache;

import me.selsarel.landsdiscordbot.core.PluginCore;

public class ExpiryTask implements Runnable {

    @Override
    public void run() {
        try {
            ExpiringCache.getCaches().forEach(cache -> {
                try {
                    cache.evictExpired();
                } catch (Throwable ex) {
                    PluginCore.logError("Failed to remove expired TTL cache entries for a single cache", ex);
                }

            });
        } catch (Throwable ex) {
            PluginCore.logError("Failed to access TTL caches", ex);
        }
    }
}
