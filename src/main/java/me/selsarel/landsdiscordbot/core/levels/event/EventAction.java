/*
 * Callback contract: execute receives the CollectDataEvent being handled, a variable map and a
 * collection of player UUIDs.
 */
package me.selsarel.landsdiscordbot.core.levels.event;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import me.selsarel.landsdiscordbot.events.CollectDataEvent;

import org.jetbrains.annotations.NotNull;

public interface EventAction {
    void execute(@NotNull CollectDataEvent event, Map<String, Object> variables,
            Collection<UUID> relevant);
}
