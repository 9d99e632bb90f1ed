/*
 * Unchecked exception that carries a caller-supplied message and no cause.
 */
package me.selsarel.landsdiscordbot.core.service.error;

public class TaskException extends RuntimeException {
    public TaskException(String errorMessage) {
        super(errorMessage);
    }
}
