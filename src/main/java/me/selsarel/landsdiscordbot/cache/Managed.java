/*
 * Contract for a component that can be started, stopped and asked whether it is active.
 */
package me.selsarel.landsdiscordbot.cache;

public interface Managed {
    boolean isActive();

    void start();

    void stop();
}
