/*
 * Pairs a playtime threshold with an offline threshold: playtime matches when strictly below its
 * threshold, offline when at or above its own.
 */
package me.selsarel.landsdiscordbot.core.config.playtime;

public class PlaytimeEntry {

    public final long playtime;
    public final long offline;

    public PlaytimeEntry(long playtime, long offline) {
        this.playtime = playtime;
        this.offline = offline;
    }

    /**
     * E.g. an offline threshold of 100 matches 100 and 150 but not 99.
     */
    public boolean matchesOffline(long offline) {
        return this.offline <= offline;
    }

    public boolean matchesPlaytime(long playtime) {
        return playtime < this.playtime;
    }
}
