/*
 * Paged menu that offers a given list of protectables and reports each click to a callback. The
 * callback gets a ChoiceResponse holding the click event and the chosen entry. When it returns
 * true the menu calls refreshAll; otherwise nothing more happens. onPrepare and addExtraItems add
 * nothing, so the constructor's list is the only content.
 */
package me.selsarel.landsdiscordbot.item.ui.command.types;

import java.util.List;
import java.util.function.Function;

import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.service.menu.item.MenuItemAction;
import me.selsarel.landsdiscordbot.item.menu.base.impl.SlotItem;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;

import org.bukkit.event.inventory.InventoryClickEvent;

public class ObjectChoicesMenu extends ChestMenu {
    private final List<MenuItemAction> choices;
    /**
     * GroupObjectsMenu's callback, for example, returns true after saving and false when
     * addProtectable reports another group.
     */
    private final Function<ChoiceResponse, Boolean> onChoose;

    public ObjectChoicesMenu(CachedPlayer player, CachedPlayer target, Function<ChoiceResponse, Boolean> consumer, List<MenuItemAction> choices) {
        super("group_objects_choices", player, target);
        this.choices = choices;
        onChoose = consumer;

        init();
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected int getTotalItems() {
        return choices.size();
    }

    @Override
    protected void addExtraItems() {
    }

    @Override
    protected void onItem(int slot, int index) {
        MenuItemAction protectable = choices.get(index);

        SlotItem.create(this, "object", slot, protectable.getItem(),
                new String[]{"{object}"},
                () -> new String[]{protectable.getLabel()},
                null,
                null,
                e -> {
                    if (onChoose.apply(new ChoiceResponse(e, protectable))) {
                        refreshAll();
                    }

                    return false;
                });
    }

    /**
     * Pairs the click event with the clicked entry, so the callback can attach feedback items to
     * that event.
     */
    public static class ChoiceResponse {
        public final InventoryClickEvent event;
        public final MenuItemAction protectable;

        public ChoiceResponse(InventoryClickEvent e, MenuItemAction protectable) {
            this.protectable = protectable;
            this.event = e;
        }
    }
}
