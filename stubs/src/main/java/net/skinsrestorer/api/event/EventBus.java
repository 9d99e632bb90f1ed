// Stand-in for the SkinsRestorer API (net.skinsrestorer.api.event.EventBus): only what the plug-in calls.
package net.skinsrestorer.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Delivers posted events to the subscribers of their class, in subscription order.
 */
public class EventBus {
    private final List<Subscription<?>> subscriptions = new CopyOnWriteArrayList<>();

    public <E> void subscribe(@NotNull Object plugin, @NotNull Class<E> eventClass, @NotNull Consumer<E> listener) {
        subscriptions.add(new Subscription<>(plugin, eventClass, listener));
    }

    public void post(@NotNull Object event) {
        for (Subscription<?> subscription : subscriptions) {
            subscription.deliver(event);
        }
    }

    private record Subscription<E>(Object plugin, Class<E> eventClass, Consumer<E> listener) {
        void deliver(Object event) {
            if (eventClass.isInstance(event)) {
                listener.accept(eventClass.cast(event));
            }
        }
    }
}
