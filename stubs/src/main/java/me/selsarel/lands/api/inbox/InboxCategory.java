// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.inbox.InboxCategory).
package me.selsarel.lands.api.inbox;

public enum InboxCategory {
    ALL, ECONOMY, MEMBERS, WAR
}
