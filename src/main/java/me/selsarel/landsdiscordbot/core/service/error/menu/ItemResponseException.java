/*
 * Unchecked exception whose message is fixed and takes no arguments.
 */
package me.selsarel.landsdiscordbot.core.service.error.menu;

public class ItemResponseException extends RuntimeException {
    public ItemResponseException() {
        super("Unhandled item response");
    }
}
