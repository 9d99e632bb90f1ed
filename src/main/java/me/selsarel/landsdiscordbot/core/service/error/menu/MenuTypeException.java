/*
 * Unchecked exception whose message is fixed and takes no arguments.
 */
package me.selsarel.landsdiscordbot.core.service.error.menu;

public class MenuTypeException extends RuntimeException {
    public MenuTypeException() {
        super("Unhandled menu type");
    }
}
