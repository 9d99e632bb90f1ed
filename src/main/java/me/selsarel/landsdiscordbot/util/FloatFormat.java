/*
 * Prints whole floats without decimals and others with two, so 3.0 becomes "3".
 */
package me.selsarel.landsdiscordbot.util;

public class FloatFormat {
	public static String formatFloat(float f) {
		if (f % 1 == 0) {
			return String.valueOf((int) f);
		} else {
			return String.format("%.2f", f);
		}
	}
}
