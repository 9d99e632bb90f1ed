// Stand-in for the IridiumTeams API (com.iridium.iridiumteams.database.IridiumUser): only what the plug-in calls.
package com.iridium.iridiumteams.database;

import java.util.UUID;

/**
 * A player with the team they belong to (0 = none) and their rank id there.
 */
public class IridiumUser {
    private final UUID uuid;
    private final int teamId;
    private final int userRank;

    public IridiumUser(UUID uuid, int teamId, int userRank) {
        this.uuid = uuid;
        this.teamId = teamId;
        this.userRank = userRank;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getTeamID() {
        return teamId;
    }

    public int getUserRank() {
        return userRank;
    }
}
