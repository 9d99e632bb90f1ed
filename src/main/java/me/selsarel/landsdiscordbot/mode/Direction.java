/*
 * A two-valued enum whose constants are SENDER and RECEIVER.
 */
package me.selsarel.landsdiscordbot.mode;

public enum Direction {
    SENDER,
    RECEIVER
}
