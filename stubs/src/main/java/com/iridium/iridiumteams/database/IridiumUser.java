// Stand-in for the IridiumTeams API (com.iridium.iridiumteams.database.IridiumUser): only what the plug-in calls.
package com.iridium.iridiumteams.database;

import java.util.UUID;

import com.iridium.iridiumteams.Rank;

/**
 * A player with the team they belong to (0 = none) and their rank id there.
 */
public class IridiumUser {
    private final UUID uuid;
    private int teamId;
    private int userRank = Rank.VISITOR.getId();

    public IridiumUser(UUID uuid) {
        this.uuid = uuid;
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
