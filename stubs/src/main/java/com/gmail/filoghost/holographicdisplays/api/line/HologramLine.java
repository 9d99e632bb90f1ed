// Stand-in for the HolographicDisplays API (com.gmail.filoghost.holographicdisplays.api.line.HologramLine): only what the plug-in calls.
package com.gmail.filoghost.holographicdisplays.api.line;

/**
 * One line of a hologram.
 */
public interface HologramLine {
}
