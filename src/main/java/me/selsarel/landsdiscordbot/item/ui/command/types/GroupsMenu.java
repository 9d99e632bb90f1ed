/*
 * Lists the target's trust groups, with default groups first, and handles creating, deleting,
 * opening and, optionally, picking them. Without an onSelect consumer, a click opens the group's
 * menu. With one, a left click hands the group to the consumer, while a right click still opens
 * the menu. New groups are named through an input prompt. Their number is capped by the viewer's
 * "chestprotect.groups" limit, counted against the target's groups.
 */
package me.selsarel.landsdiscordbot.item.ui.command.types;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.prompt.input.NameInputPrompt;
import me.selsarel.landsdiscordbot.core.region.group.TrustGroup;
import me.selsarel.landsdiscordbot.item.menu.base.impl.ChildMenuItem;
import me.selsarel.landsdiscordbot.item.menu.base.impl.ConfiguredMenuItem;
import me.selsarel.landsdiscordbot.item.menu.base.impl.SlotItem;
import me.selsarel.landsdiscordbot.menu.paged.ChestMenu;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.bukkit.ChatColor;
import org.bukkit.event.inventory.ClickType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GroupsMenu extends ChestMenu {
    @Nullable
    private final Consumer<TrustGroup> onSelect;
    private List<TrustGroup> groups;

    public GroupsMenu(CachedPlayer player, CachedPlayer target, @Nullable Consumer<TrustGroup> consumer) {
        super("player_groups", player, target);
        this.onSelect = consumer;

        init();
    }

    @Override
    protected void onPrepare() {
        // A default group sorts before a non-default one; otherwise names compare lexically. For
        // example, default "main" with "beta" and "alpha" gives main, alpha, beta.
        this.groups = targetData.getGroups().stream().map(TrustGroup.class::cast).sorted((g1, g2) -> {
            if (g1.isDefault()) {
                if (!g2.isDefault()) {
                    return -1;
                }
            } else if (g2.isDefault()) {
                return 1;
            }

            return g1.getName().compareTo(g2.getName());
        }).collect(Collectors.toList());
    }

    @Override
    protected int getTotalItems() {
        return groups.size();
    }

    @Override
    protected void addExtraItems() {
        ConfiguredMenuItem.create(this, "create", null,
                new String[]{"{max}"},
                () -> new String[]{CorePlugin.getInstance().getPermissionHandler().getLimitText(playerData.getPlayer(), "chestprotect.groups")},
                null, null,
                e -> {
                    int max = CorePlugin.getInstance().getPermissionHandler().getLimit(playerData.getPlayer(), "chestprotect.groups");

                    // The count is taken from the target, but the limit from the viewer; a limit
                    // of 3 with 3 existing groups shows failure_max with "{max}" as 3.
                    if (targetData.getGroups().size() >= max) {
                        ChildMenuItem.create(this, "failure_max", e, new String[]{"{max}"}, () -> new String[]{String.valueOf(max)}, null, null);
                        return false;
                    }

                    playerData.setInputPrompt(new NameInputPrompt(playerData) {

                        @Override
                        protected CompletableFuture<Boolean> process(@NotNull String result, boolean msg) {
                            // Spaces are removed before TextUtil.translate runs. The duplicate
                            // check uses the color-stripped name, while the new group keeps the
                            // unstripped text; for example, "My Group" becomes "MyGroup".
                            String colorName = TextUtil.translate(result.replace(" ", ""));
                            String name = ChatColor.stripColor(colorName);

                            if (targetData.getGroupByName(name) != null) {
                                sendFormattedMessage("group.create.exists", new String[]{"{group}"}, new String[]{name});
                                GroupsMenu.this.reopen();
                                return CompletableFuture.completedFuture(false);
                            }

                            TrustGroup g = new TrustGroup(colorName, targetData.getUniqueId(), false);
                            boolean added = targetData.addGroup(g);

                            if (added) {
                                // enableAsync runs only when addGroup reports true, but the prompt
                                // completes with true either way.
                                g.enableAsync();
                            }

                            return CompletableFuture.completedFuture(true);
                        }
                    });

                    return false;
                });
    }

    @Override
    protected void onItem(int slot, int index) {
        TrustGroup group = groups.get(index);

        // Without onSelect, default groups use "object_default" and the others use "object"; with
        // onSelect, every group uses "object_select". The icon is the first protectable's item, or
        // null for an empty group.
        SlotItem.create(this, "object" + (onSelect == null ? (group.isDefault() ? "_default" : "") : "_select"),
                slot,
                group.protectables.isEmpty() ? null : group.protectables.get(0).getItem(),
                new String[]{"{group}"},
                () -> new String[]{group.getDisplayName()},
                null,
                null,
                e -> {
                    if (e.getClick() == ClickType.DROP) {
                        // Default groups cannot be removed by a drop; the failure_default item is
                        // shown instead.
                        if (group.isDefault()) {
                            ChildMenuItem.create(this, "failure_default", e, null, null, null, null);
                            return false;
                        }

                        targetData.removeGroup(group);
                        return true;
                    } else if (e.getClick() == ClickType.RIGHT || onSelect == null) {
                        new GroupMenu(playerData, targetData, group).openAsync();
                    } else {
                        onSelect.accept(group);
                        refreshAll();
                    }

                    return false;
                });
    }
}
