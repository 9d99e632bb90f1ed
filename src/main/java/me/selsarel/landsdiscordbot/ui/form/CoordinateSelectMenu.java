/*
 * An abstract simple form that lists block positions taken from an integer-keyed map, handing
 * storage, filtering and placeholder text to a TeleportMenuData built in the constructor.
 * onPrepare applies the filter, getTotalItems reports the handler's size, and onItem creates a
 * "spawner" button for each filtered position. A button click looks up the position's key again
 * and passes the key and position to the subclass's handleCoordinate. Subclasses supply the
 * replacement values, the rebuild step and the click handling.
 */
package me.selsarel.landsdiscordbot.ui.form;

import java.util.Map;

import me.selsarel.landsdiscordbot.gui.teleport.TeleportMenuData;
import me.selsarel.landsdiscordbot.menu.form.button.SimpleFormButton;
import me.selsarel.landsdiscordbot.bedrock.forms.SimpleFormMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.positionimpl.BlockPositionImpl;

import org.bukkit.World;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CoordinateSelectMenu extends SimpleFormMenu {
    private final TeleportMenuData handler;

    public CoordinateSelectMenu(@NotNull String id, CachedPlayer playerData, CachedPlayer target, @Nullable World filter, Map<Integer, ? extends BlockPositionImpl> map, String[] p) {
        super(id, playerData);

        handler = new TeleportMenuData(playerData, target, filter, map, p);
    }

    @Override
    protected final void onPrepare() {
        handler.applyFilter();
    }

    @Override
    protected final int getTotalItems() {
        return handler.size();
    }

    @Nullable
    protected abstract String[] getReplacements(BlockPositionImpl coordinate);

    @Override
    public final void saveIfNeeded() {
        // The form is rebuilt only when the handler reports a pending update.
        if (handler.needsUpdate()) rebuildForm();
    }

    protected final void handleSlot(int id) {
        handler.removeKey(id);
    }

    protected abstract void rebuildForm();

    protected abstract boolean handleCoordinate(Integer index, BlockPositionImpl coordinate);

    @Override
    protected final void onItem(int slot, int index) {
        // index is read from handler.filtered, the list that applyFilter prepared in onPrepare.
        final BlockPositionImpl coordinate = handler.filtered.get(index);

        // getReplacements sits inside a lambda, so it runs when the button text is built, not when
        // onItem runs.
        SimpleFormButton.create(this, "spawner", handler.placeholders, () -> handler.buildPlaceholders(coordinate, getReplacements(coordinate)),
                (response) -> {
                    // The key is looked up at click time. If findKey returns null, the click
                    // returns false and handleCoordinate is never called.
                    Integer integer = handler.findKey(coordinate);
                    if (integer == null) return false;

                    return handleCoordinate(integer, coordinate);
                });
    }
}
