// Stand-in for the IridiumTeams API (com.iridium.iridiumteams.Permission): an island permission with the lowest rank id granted it by default.
package com.iridium.iridiumteams;

public class Permission {
    private final int defaultRank;

    public Permission(int defaultRank) {
        this.defaultRank = defaultRank;
    }

    public int getDefaultRank() {
        return defaultRank;
    }
}
