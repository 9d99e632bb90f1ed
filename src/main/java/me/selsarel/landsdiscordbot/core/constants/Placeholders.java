/*
 * Holds the shared string constant "-1", kept under the name noValue.
 */
package me.selsarel.landsdiscordbot.core.constants;

public class Placeholders {

    public static final String noValue = "-1";

}
