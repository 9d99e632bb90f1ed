/*
 * Ordered list of playtime entries that is searched by playtime.
 */
package me.selsarel.landsdiscordbot.core.config.playtime;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PlaytimeTable {

    private final List<PlaytimeEntry> entries;

    public PlaytimeTable(List<PlaytimeEntry> entries) {
        this.entries = entries;
    }

    /**
     * Scans every entry and keeps the last one whose threshold exceeds the playtime, so list order
     * decides; with thresholds [10, 20, 30] and playtime 15, both 20 and 30 match and 30 is
     * returned. Returns null when none match.
     */
    @Nullable
    public PlaytimeEntry findEntry(long playtime) {
        PlaytimeEntry current = null;
        for (PlaytimeEntry entry : entries) {
            if (entry.matchesPlaytime(playtime)) {
                current = entry;
            }
        }

        return current;
    }

    @Nullable
    public PlaytimeEntry last() {
        // Gives null for an empty table instead of throwing.
        return hasEntries() ? entries.get(entries.size() - 1) : null;
    }

    public boolean hasEntries() {
        return !entries.isEmpty();
    }
}
