/*
 * Unchecked exception that carries a caller-supplied message and no cause.
 */
package me.selsarel.landsdiscordbot.core.service.error;

public class AsyncException extends RuntimeException {
    public AsyncException(String errorMessage) {
        super(errorMessage);
    }
}
