/*
 * Unchecked exception that carries a caller-supplied message and no cause.
 */
package me.selsarel.landsdiscordbot.core.service.error;

public class MenuException extends RuntimeException {
    public MenuException(String errorMessage) {
        super(errorMessage);
    }
}
