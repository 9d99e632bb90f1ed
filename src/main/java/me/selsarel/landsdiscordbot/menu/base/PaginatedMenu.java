/*
 * Base for menus that spread a counted list of entries over the slot range from the menu config,
 * one page at a time. Subclasses report the entry count through getTotalItems and place each entry
 * in onItem. The default count, NO_PAGE, turns paging off. setup and refreshItems call fillItems,
 * which clears the range and gives each slot the entry index for the current page. The title shows
 * the page number and the page count.
 */
package me.selsarel.landsdiscordbot.menu.base;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.menus.AbstractMenu;
import me.selsarel.landsdiscordbot.item.menu.base.AbstractMenuItem;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;
import me.selsarel.landsdiscordbot.ranges.IntRange;

public abstract class PaginatedMenu<M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> extends Menu<M, S, V, T> {
    protected int pageIndex; // page index
    /**
     * Sentinel count meaning the menu is not paged, so preparing, clearing and filling the range
     * are skipped.
     */
    public static final int NO_PAGE = -1;

    protected PaginatedMenu(@NotNull String id, @NotNull CachedPlayer playerData) {
        this(id, playerData, playerData);
    }

    protected PaginatedMenu(@NotNull String id, @NotNull CachedPlayer player, @NotNull CachedPlayer target) {
        this(id, player, target, true);
    }

    protected PaginatedMenu(@NotNull String id, @NotNull CachedPlayer player, @NotNull CachedPlayer target, boolean setBackItem) {
        super(id, player, target, setBackItem);
    }

    @Override
    public final void refreshAll() {
        // onPrepare runs before the base refresh so that the values it sets up are ready when the
        // page is filled.
        if (getTotalItems() != NO_PAGE) {
            onPrepare();
        }

        super.refreshAll();
    }

    protected final void resetMenu() {
        // Runs only the base item refresh, without this class's clearing and page filling.
        super.refreshItems();
    }

    @NotNull
    protected IntRange getRange() {
        return getConfig().getRange();
    }

    protected void clearSlots() {
        // The lambda always returns true, so every slot of the range is emptied.
        getRange().allMatch(slot -> {
            removeItem(slot);
            return true;
        });
    }

    protected void onPrepare() {
        // override
    }

    protected final int toItemIndex(int slot) {
        if (slot < 0) {
            return -1;
        }

        // Example: 28 slots, page index 2 and a slot at range position 5 give 2 * 28 + 5 = 61.
        return pageIndex * getRange().size() + getRange().indexOf(slot);
    }

    protected int getTotalItems() {
        return NO_PAGE;
    }

    protected final int getPageIndex() {
        return pageIndex;
    }

    protected final int getPages() {
        int size = getTotalItems();
        int total = getRange().size();

        // Ceiling division: 30 entries over 28 slots give (30 + 28 - 1) / 28 = 2 pages. A count
        // below 1, including NO_PAGE, or an empty range yields 1.
        if (size < 1 || total == 0) {
            return 1; // minimum 1 page
        }

        return ((size + total) - 1) / total;
    }

    /**
     * Callback when there are more than one page.
     */
    protected void onMultiplePages() {
        // The default throws, so a subclass whose entries fill more than one page must override
        // this.
        unsupported();
    }

    protected void onInit() {

    }

    @Override
    protected void setup() {
        // Configured items come first, then the extras, before the page items are filled.
        initItems();

        addExtraItems();

        if (getTotalItems() != NO_PAGE) {
            fillItems(); // fill remaining slots
        }

        if (setBackItem) {
            addBackButton();
        }

        onInit(); // custom items above
    }

    @Override
    protected final void handleClick(int slot, T menuItemBase) {
        switch (menuItemBase.config.type) {
            case REFRESH:
                // REFRESH items whose id starts with page_ keep the current page. Any other
                // REFRESH item returns to the first page.
                if (!menuItemBase.config.id.startsWith("page_")) {
                    pageIndex = 0;
                }

                refreshIfOpen();
                break;
            case ENTRY:
                refreshIfOpen();
                break;
            default:
                super.handleClick(slot, menuItemBase);
                break;
        }
    }

    /**
     * Allows checking whether there is an upcoming page or not.
     *
     * @return True if there is an upcoming page, else false.
     */
    protected final boolean hasNextPage() {
        int totalCount = getRange().size();
        int startIndex = pageIndex * totalCount;

        // Example with 28 slots and 30 entries: page 0 gives 30 > 28, which is true; page 1 gives
        // 30 > 56, which is false.
        return getTotalItems() > startIndex + totalCount;
    }

    /**
     * Call to reinit menu content
     */
    @Override
    public void refreshIfOpen() {
        // Nothing is rebuilt unless the state is already OPEN.
        if (state != MenuState.OPEN) {
            return;
        }

        if (getTotalItems() != NO_PAGE) {
            onPrepare(); // init values
        }

        super.refreshIfOpen();
    }

    @NotNull
    @Override
    public String getTitle() {
        // {page} becomes the 1-based page number and {pages} the page count, so page index 0 of 2
        // pages reads 1 and 2.
        return StringUtils.replaceEach(super.getTitle(), new String[]{"{page}", "{pages}"}, new String[]{String.valueOf(pageIndex + 1), String.valueOf(getPages())});
    }

    @Override
    protected void refreshItems() {
        if (getTotalItems() != NO_PAGE) {
            clearSlots(); // reset previous items
        }

        super.refreshItems();
        fillItems(); // update page content
    }

    protected void onItem(int slot, int index) {
        // The default throws, so any subclass that reports a count must override this to place its
        // entries.
        unsupported();
    }

    public static void unsupported() {
        throw new UnsupportedOperationException("Not implemented");
    }

    protected final void fillItems() {
        int size = getTotalItems();

        if (size == NO_PAGE) {
            return;
        }

        clearSlots(); // reset current items
        getConfig();
        IntRange range = getRange();

        // Example: 28 slots, page index 1 and 30 entries put indices 28 and 29 in the first two
        // slots, and the rest stay empty.
        int startIndex = pageIndex * range.size();
        AtomicInteger index = new AtomicInteger(startIndex);

        range.allMatch(slot -> {
            // Once the index reaches the count this returns false, so no later slot receives an
            // entry.
            if (index.get() >= size) {
                return false;
            }

            onItem(slot, index.getAndIncrement());
            return true; // continue
        });

        if (getPages() > 1) {
            onMultiplePages();
        }

        onItemsFilled();
    }

    /**
     * callback after items were filled
     */
    protected void onItemsFilled() {

    }
}
