/*
 * Holds the plugin's single core object: a swappable Redis backend, a RedisPublishable for
 * lookups, and a static log sink that the static log helpers share. The constructor registers the
 * instance, installs the given sink and creates a ServiceHolder whose factory builds Bridge
 * objects. After construction, scheduleTasks starts cache expiry. Shutdown stops the scheduler,
 * then closes every expiring cache and finally the backend.
 */
package me.selsarel.landsdiscordbot.core;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import me.selsarel.landsdiscordbot.cache.ExpiringCache;
import me.selsarel.landsdiscordbot.cache.ExpiryTask;
import me.selsarel.landsdiscordbot.redis.AbstractRedisClient;
import me.selsarel.landsdiscordbot.redis.RedisBackend;
import me.selsarel.landsdiscordbot.facade.Bridge;
import me.selsarel.landsdiscordbot.core.id.factory.ServiceFactory;
import me.selsarel.landsdiscordbot.core.id.factory.ServiceHolder;
import me.selsarel.landsdiscordbot.core.logging.LogSink;
import me.selsarel.landsdiscordbot.core.logging.Slf4jLogSink;
import me.selsarel.landsdiscordbot.core.scheduler.TaskScheduler;
import me.selsarel.landsdiscordbot.core.util.RedisPublishable;
import me.selsarel.landsdiscordbot.server.NoOpHandler;

import org.jetbrains.annotations.NotNull;

public class PluginCore {
    /**
     * Set once by the constructor; getInstance returns null before that, and a second construction
     * throws.
     */
    private static PluginCore instance;

    public static PluginCore getInstance() {
        return instance;
    }

    public RedisBackend getCache() {
        return cache;
    }
    public RedisPublishable getLookup() {
        return lookup;
    }
    public void setCache(RedisBackend redisCache) {
        this.cache = redisCache;
    }



    private final String folderPath;
    private final String name;

    /**
     * Starts as an SLF4J sink; each construction replaces it with the supplied sink.
     */
    private static LogSink logger = new Slf4jLogSink();
    private RedisBackend cache = new NoOpHandler();
    private final RedisPublishable lookup = new RedisPublishable();

    /**
     * The instance check comes before any assignment, so a rejected second call leaves the
     * existing instance and logger in place.
     */
    public PluginCore(String name, String folderPath, LogSink logger) {
        if (instance != null) throw new IllegalStateException("Already initialized");
        instance = this;
        this.folderPath = folderPath;
        this.name = name;
        PluginCore.logger = logger;
        // init generator
        new ServiceHolder(new ServiceFactory() {
            @Override
            public @NotNull Bridge createService() {
                return lookup.createBridge();
            }

            @Override
            public @NotNull Bridge createNamedService(@NotNull String name) {
                return RedisPublishable.createNamedBridge(name);
            }
        });

    }

    public String getName() {
        return name;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public static void logError(String msg, Throwable ex) {
        logger.error(msg, ex);
    }


    public static void logInfo(String msg) {
        logger.info(msg);
    }

    public final boolean isPersistentCache() {
        return cache instanceof AbstractRedisClient;
    }


    public static void logDebug(String msg) {
        logger.debug(msg);
    }

    public static void logWarn(String msg) {
        logger.warn(msg);
    }


    public final void onEnable() {

    }

    /**
     * The first run is 4 minutes after this call, then every 4 minutes on the scheduler's single
     * thread.
     */
    public final void scheduleTasks() {
        // start the expiry task every 4 minutes
        TaskScheduler.schedule(new ExpiryTask(), 4, 4, TimeUnit.MINUTES);
    }

    public final void shutdown() {
        TaskScheduler.shutdown();
        // Iterates a copy of the registered caches, so the loop does not rely on that collection
        // staying unchanged while caches close.
        new ArrayList<>(ExpiringCache.getCaches()).forEach(ExpiringCache::close);
        cache.close();
    }


}
