/*
 * Logging contract with three message levels plus an error level with a throwable, behind
 * PluginCore's static log helpers.
 */
package me.selsarel.landsdiscordbot.core.logging;

import org.jetbrains.annotations.NotNull;

public interface LogSink {
    void warn(@NotNull String msg);
    void info(@NotNull String msg);
    void debug(@NotNull String msg);
    void error(@NotNull String msg, @NotNull Throwable ex);
}
