/*
 * Lists the protectables of one trust group as a paged menu and lets the viewer change them.
 * onPrepare copies the group's list, and each slot reads that copy by index. Dropping an entry
 * removes it from the group. "add" opens a choice menu of roles not yet registered for the target,
 * and "add_all" adds every such role. Each change is followed by a save of the group.
 */
package me.selsarel.landsdiscordbot.item.ui.command.types;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.core.service.menu.item.MenuItemAction;
import me.selsarel.landsdiscordbot.core.region.group.GroupRegistry;
import me.selsarel.landsdiscordbot.core.region.group.TrustGroup;
import me.selsarel.landsdiscordbot.item.menu.base.impl.ChildMenuItem;
import me.selsarel.landsdiscordbot.item.menu.base.impl.ConfiguredMenuItem;
import me.selsarel.landsdiscordbot.item.menu.base.impl.SlotItem;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;

import org.bukkit.event.inventory.ClickType;
import org.jetbrains.annotations.NotNull;

public class GroupObjectsMenu extends ChestMenu {
    private final TrustGroup group;
    private List<MenuItemAction> objects;

    public GroupObjectsMenu(CachedPlayer player, CachedPlayer target, TrustGroup group) {
        super("group_objects", player, target);
        this.group = group;

        init();
    }

    @Override
    public @NotNull String getTitle() {
        return config.title.replace("{group}", group.getDisplayName());
    }

    @Override
    protected void onPrepare() {
        // A copy is taken so that slot indexes refer to a list that add and remove calls on the
        // group do not alter.
        this.objects = new ArrayList<>(group.protectables);
    }

    protected List<MenuItemAction> getAvailableObjects() {
        // Candidates are the region API's roles that are not in the target's registry entry set;
        // for example, roles A, B and C with entries {B} give [A, C].
        Set<MenuItemAction> objects = GroupRegistry.getEntryKeys(targetData.getUniqueId());
        return CorePlugin.getInstance().getRegionApi().getRoles().values().stream()
                .filter(o -> !objects.contains(o)).collect(Collectors.toList());
    }

    @Override
    protected int getTotalItems() {
        return objects.size();
    }

    @Override
    protected void addExtraItems() {
        ConfiguredMenuItem.create(this, "add", e -> {
            ChestMenu menu = this;

            new ObjectChoicesMenu(playerData, targetData, response -> {
                // A non-null result from addProtectable counts as a failure: the failure item
                // names that group, nothing is saved, and returning false keeps the choice menu
                // from refreshing.
                TrustGroup alr = group.addProtectable(response.protectable);

                if (alr != null) {
                    ChildMenuItem.create(menu, "failure_already", response.event, new String[]{"{group}"}, () -> new String[]{alr.getDisplayName()}, null, null);
                    return false;
                }

                // The group is saved first, and then returning true makes ObjectChoicesMenu call
                // refreshAll.
                save(group);
                return true;
            }, getAvailableObjects()).openAsync();

            return false;
        });

        ConfiguredMenuItem.create(this, "add_all", e -> {
            // Every candidate is passed to addProtectable and the results are ignored; the group
            // is then saved once.
            getAvailableObjects().forEach(group::addProtectable);
            save(group);
            return true;
        });
    }

    @Override
    protected void onItem(int slot, int index) {
        MenuItemAction protectable = objects.get(index);

        SlotItem.create(this, "object", slot, protectable.getItem(),
                new String[]{"{object}"},
                () -> new String[]{protectable.getLabel()},
                null,
                null,
                e -> {
                    // Removal and the displayed item both use the snapshot entry at this index.
                    if (e.getClick() == ClickType.DROP && group.removeProtectable(objects.get(index))) {
                        save(group);
                        return true;
                    }

                    return false;
                });
    }
}
