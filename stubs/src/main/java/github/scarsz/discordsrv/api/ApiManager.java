// Stand-in for DiscordSRV's API (github.scarsz.discordsrv.api.ApiManager): delivers API events to the @Subscribe methods of subscribed objects.
package github.scarsz.discordsrv.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import github.scarsz.discordsrv.api.events.Event;

public class ApiManager {
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public void subscribe(Object listener) {
        listeners.add(listener);
    }

    public <E extends Event> E callEvent(E event) {
        // Methods run in subscription order; DiscordSRV orders them by their @Subscribe priority,
        // which this stub lacks.
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (!method.isAnnotationPresent(Subscribe.class) || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(listener, event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                    Logger.getLogger("DiscordSRV").log(Level.SEVERE, "Failed to pass " + event.getClass().getSimpleName() + " to " + listener.getClass().getName(), cause);
                }
            }
        }
        return event;
    }
}
