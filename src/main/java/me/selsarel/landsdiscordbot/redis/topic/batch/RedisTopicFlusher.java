/*
 * Flushes every batched topic registered with the backend, publishing each non-empty queue; other
 * topics are skipped.
 */
package me.selsarel.landsdiscordbot.redis.topic.batch;

import me.selsarel.landsdiscordbot.core.PluginCore;

public class RedisTopicFlusher implements Runnable {

    @Override
    public void run() {

        PluginCore.getInstance().getCache().getTopics().forEach(topic -> {
            if (topic instanceof BatchedRedisTopic<?, ?> tp) {
                tp.flush();
            }
        });
    }
}
