// Stand-in for the IridiumSkyblock API (com.iridium.iridiumskyblock.database.User): only what the plug-in calls.
package com.iridium.iridiumskyblock.database;

import java.util.UUID;

import com.iridium.iridiumteams.database.IridiumUser;

public class User extends IridiumUser {
    public User(UUID uuid, int teamId, int userRank) {
        super(uuid, teamId, userRank);
    }
}
