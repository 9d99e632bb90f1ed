/*
 * Action handler base that stores a command string; subclasses implement execute.
 */
package me.selsarel.landsdiscordbot.gui.menu;

public abstract class CommandAction implements ActionHandler {
    public final String command;

    public CommandAction(String cmd) {
        this.command = cmd;
    }
}
