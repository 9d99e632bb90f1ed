/*
 * Forwards each LogSink call unchanged to an SLF4J logger named after PluginCore, so all output
 * appears under that logger name. It is PluginCore's default sink until a constructor supplies
 * another.
 */
package me.selsarel.landsdiscordbot.core.logging;

import me.selsarel.landsdiscordbot.core.PluginCore;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Slf4jLogSink implements LogSink{
    private static final Logger log = LoggerFactory.getLogger(PluginCore.class);

    @Override
    public void warn(@NotNull String msg) {
        log.warn(msg);
    }

    @Override
    public void info(@NotNull String msg) {
        log.info(msg);
    }

    @Override
    public void debug(@NotNull String msg) {
        log.debug(msg);
    }

    @Override
    public void error(@NotNull String msg, @NotNull Throwable ex) {
        log.error(msg, ex);
    }


}
