/*
 * Decides whether a named server is a target; ServerIdentity holds one.
 */
package me.selsarel.landsdiscordbot.multipaper;

public interface MultiServerFilter {
    boolean isTargetServer(String serverName);
}
