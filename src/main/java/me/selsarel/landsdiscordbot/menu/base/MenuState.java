/*
 * Lifecycle states of a menu; Menu and ChestMenu branch on OPEN and OPENING.
 */
package me.selsarel.landsdiscordbot.menu.base;

public enum MenuState {

    OPENING,
    OPEN,
    VISITOR,
    CLOSED;

}
