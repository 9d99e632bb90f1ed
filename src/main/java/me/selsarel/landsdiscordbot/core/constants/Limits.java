/*
 * Holds one shared numeric limit, 16, as a public static constant.
 */
package me.selsarel.landsdiscordbot.core.constants;

public class Limits {

    public static final int maxLength = 16;

}
