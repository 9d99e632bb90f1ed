// Stand-in for DiscordSRV's API (github.scarsz.discordsrv.api.events.Event): base of DiscordSRV API events.
package github.scarsz.discordsrv.api.events;

public abstract class Event {
}
