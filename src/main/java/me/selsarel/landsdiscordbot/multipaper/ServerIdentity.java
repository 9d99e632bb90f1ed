/*
 * Holds this server's name and its MultiServerFilter as a process-wide instance.
 */
package me.selsarel.landsdiscordbot.multipaper;

import org.jetbrains.annotations.NotNull;

public class ServerIdentity {
    private static ServerIdentity instance;

    private final MultiServerFilter handler;
    private final String serverName;

    public ServerIdentity(@NotNull String serverName, @NotNull MultiServerFilter multiPaperHandler) {
        // Only one instance may ever be built. A second construction throws IllegalStateException,
        // and getInstance returns null until the first one is built.
        if (instance != null) {
            throw new IllegalStateException("Already initialized");
        }

        instance = this;
        this.serverName = serverName;
        this.handler = multiPaperHandler;
    }

    public static ServerIdentity getInstance() {
        return instance;
    }

    public final @NotNull MultiServerFilter getHandler() {
        return handler;
    }

    public String getServerName() {
        return serverName;
    }
}
