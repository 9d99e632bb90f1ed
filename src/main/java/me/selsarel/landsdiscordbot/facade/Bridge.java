/*
 * Static factories obtain Bridge instances from the factory held by the ServiceHolder instance,
 * either plain or for a named channel.
 */
package me.selsarel.landsdiscordbot.facade;

import me.selsarel.landsdiscordbot.core.id.factory.ServiceHolder;
import org.jetbrains.annotations.NotNull;

public interface Bridge {
    @NotNull
    static Bridge create() {
        return ServiceHolder.getInstance().getFactory().createService();
    }

    @NotNull
    static Bridge createNamed(@NotNull String channel) {
        return ServiceHolder.getInstance().getFactory().createNamedService(channel);
    }
}
