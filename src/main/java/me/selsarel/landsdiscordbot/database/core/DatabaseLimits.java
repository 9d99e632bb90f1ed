/*
 * Holds a shared numeric limit on key length for storage code.
 */
package me.selsarel.landsdiscordbot.database.core;

public class DatabaseLimits {

    /**
     * Maximum key length.
     */
    public static final int MAX_KEY_LENGTH = 32;

}
