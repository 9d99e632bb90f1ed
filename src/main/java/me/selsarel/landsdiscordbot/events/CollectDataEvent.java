package me.selsarel.landsdiscordbot.events;

import org.bukkit.event.Event;

/**
 * An event whose data the level conditions and actions read; subclasses name the event by their class.
 */
public abstract class CollectDataEvent extends Event {
}
