/*
 * Unchecked exception that carries a caller-supplied message and no cause.
 */
package me.selsarel.landsdiscordbot.core.service.error;

public class EconomyException extends RuntimeException {
    public EconomyException(String errorMessage) {
        super(errorMessage);
    }
}
