/*
 * Unchecked exception that carries a caller-supplied message and no cause.
 */
package me.selsarel.landsdiscordbot.core.service.error;

public class ParseException extends RuntimeException {
    public ParseException(String errorMessage) {
        super(errorMessage);
    }
}
