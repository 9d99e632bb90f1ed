// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.events.nation.edit.NationRenameEvent): a nation is about to be renamed.
package me.selsarel.lands.api.events.nation.edit;

import java.util.UUID;

import me.selsarel.lands.api.events.nation.NationEvent;
import me.selsarel.lands.api.nation.Nation;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.Nullable;

public class NationRenameEvent extends NationEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final String newName;

    public NationRenameEvent(Nation nation, @Nullable UUID playerUID, String newName) {
        super(nation, playerUID);
        this.newName = newName;
    }

    public String getNewName() {
        return newName;
    }
}
