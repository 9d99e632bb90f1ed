// Stand-in for the IridiumTeams API (com.iridium.iridiumteams.Rank): only what the plug-in calls.
package com.iridium.iridiumteams;

public enum Rank {
    VISITOR(0),
    MEMBER(1),
    MODERATOR(2),
    OWNER(100);

    private final int id;

    Rank(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
