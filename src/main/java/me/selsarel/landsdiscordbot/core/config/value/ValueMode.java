/*
 * Names the two modes a configured value can take: percentage or total.
 */
package me.selsarel.landsdiscordbot.core.config.value;

public enum ValueMode {
    PERCENTAGE,
    TOTAL
}
