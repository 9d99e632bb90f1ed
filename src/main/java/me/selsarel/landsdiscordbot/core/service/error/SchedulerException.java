/*
 * Unchecked exception that carries a caller-supplied message and no cause.
 */
package me.selsarel.landsdiscordbot.core.service.error;

public class SchedulerException extends RuntimeException {
    public SchedulerException(String errorMessage) {
        super(errorMessage);
    }
}
