// Stand-in for the GriefPrevention API (me.ryanhamshire.GriefPrevention.GriefPrevention): only what the plug-in calls.
package me.ryanhamshire.GriefPrevention;

public class GriefPrevention {
    public static GriefPrevention instance = new GriefPrevention();

    public DataStore dataStore = new DataStore();
}
