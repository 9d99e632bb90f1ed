package me.selsarel.plugin.menu;

import java.util.List;

import me.selsarel.buttons.BaseButton;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.interactions.commands.CommandInteraction;
import net.dv8tion.jda.api.interactions.components.ActionRow;
import net.dv8tion.jda.api.interactions.components.buttons.ButtonStyle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Entries are shown by pages of pageSize. page is 1-based, and entryIndex is the cursor that
 * renderEntries advances through the current page.
 */
public abstract class PagedMenu extends InteractiveMenu {

    protected final int pageSize;
    public int page = 1;
    public int entryIndex = 0;
    protected List<?> entries;
    protected boolean hasNext;
    private boolean navButtonsAdded;

    /**
     * Create a menu instance, where you add various entries, which will be displayed paged.
     *
     * @param interaction Interaction
     * @param privateMenu privateMenu
     * @param user The user, who opened the menu.
     * @param channel The channel to send the menu in.
     * @param entries Entries
     * @param pageSize Max number of entries per page
     */
    public PagedMenu(
            @Nullable CommandInteraction interaction,
            boolean privateMenu,
            @NotNull User user,
            TextChannel channel,
            List<?> entries,
            int pageSize) {
        super(interaction, privateMenu, user, channel);
        this.entries = entries;
        this.pageSize = pageSize;
    }

    /**
     * Called directly after rendering the entries.
     */
    public void onAfterRender() {}

    /**
     * Called directly before rendering the entries.
     */
    public void onBeforeRender() {}

    /**
     * Called after the entries are rendered, to add fixed fields to the embed.
     */
    public void addEmbedFields() {}

    /**
     * Re-renders the menu content.
     *
     * @return PagedMenu
     */
    public PagedMenu refresh() {
        render();
        return this;
    }

    public void clearEmbed() {
        this.embed.clear();
    }

    /**
     * Get the index of a displayed entry.
     *
     * @param forEach Current index.
     * @return Index of entry in array.
     */
    public int getEntryIndex(int forEach) {
        // Converts a position on the current page to a list index. For example, with page 3 and
        // pageSize 10, position 4 gives index 24.
        return (page - 1) * pageSize + forEach;
    }

    /**
     * @return Number of pages.
     */
    public int getPageCount() {
        int listSize = getEntryCount();

        if (listSize > pageSize) {
            // This is a ceiling division. With 25 entries and pageSize 10 there are 3 pages; with
            // 20 entries there are 2. An empty list still reports 1 page.
            return (listSize % pageSize) == 0 ? listSize / pageSize : (listSize / pageSize) + 1;
        }

        return 1;
    }

    /**
     * Increment the page by one.
     */
    public void nextPage() {
        // The floating-point division stops advancing on the last page. With 25 entries and
        // pageSize 10 the value is 2.5, so pages 1 and 2 can still advance and page 3 cannot.
        if (page >= ((double) getEntryCount() / pageSize)) {
            return;
        }

        page++;

        onNextPage();
        render();
        send();
    }

    /**
     * Called when the next page button has been clicked.
     */
    public void onNextPage() {}

    /**
     * Called when the previous page button has been clicked.
     */
    public void onPreviousPage() {}

    /**
     * Prepare the entries to display. The prepared entries get displayed, when calling refresh().
     */
    public abstract void prepareContent();

    /**
     * Decrement the page by one.
     */
    public void previousPage() {
        if (page < 2) {
            return;
        }

        page--;

        onPreviousPage();

        render();
        send();
    }

    /**
     * Remove all components from the menu.
     */
    public void clearComponents() {
        this.actionRows.clear();
    }

    /**
     * Change the embed of the menu. This requires to re-render the menu.
     *
     * @param embedBuilder The new embed.
     */
    @Override
    public void setEmbed(EmbedBuilder embedBuilder) {
        super.setEmbed(embedBuilder);

        render();
        send();
    }

    /**
     * Set a new list of entries. Caution: This resets the page index.
     *
     * @param entries New entries
     */
    public void setEntries(List<?> entries) {
        this.entries = entries;
        page = 1;

        render();
        send();
    }

    /**
     * Get an entry on a specific index.
     *
     * @param index Index
     * @return entry
     */
    protected abstract Object getEntry(int index);

    protected int getEntryCount() {
        return this.entries.size();
    }

    /**
     * Renders the entries to display.
     *
     * @param endIndex End index of entries.
     */
    protected void renderEntries(int endIndex) {
        final StringBuilder stringBuilder = new StringBuilder();

        while (entryIndex < endIndex) {
            final Object entry = getEntry(entryIndex);
            stringBuilder.append(entry);

            // This condition is always true inside the loop, so every entry gets a trailing
            // newline.
            if (entryIndex <= endIndex - 1) {
                stringBuilder.append("\n");
            }

            this.entryIndex++;
        }

        // An empty page keeps the "No entries." that render set.
        if (stringBuilder.length() > 0) {
            embed.setDescription(stringBuilder.toString());
        }
    }

    /**
     * Reload the menu.
     *
     * @return Success on re-rendering the menu.
     */
    protected final boolean render() {
        // prepareContent runs after the embed is cleared and before the entry count is read, so it
        // can change the entries for this render.
        clearEmbed();
        prepareContent();
        entryIndex = (page - 1) * pageSize;

        if (getEntryCount() == 0) {
            embed.setDescription("No entries.");
        }

        onBeforeRender();

        int endIndex = entryIndex + pageSize;

        // Clamps the last page. With 25 entries, pageSize 10 and entryIndex 20, endIndex becomes
        // 25 and hasNext is false.
        if (endIndex >= getEntryCount()) {
            endIndex = getEntryCount();
            this.hasNext = false;
        } else {
            this.hasNext = true;
        }

        renderEntries(endIndex);
        addEmbedFields();
        onAfterRender();

        // footer
        embed.setFooter("Page " + page + " of " + getPageCount() + ".");

        // A single page gets no navigation row. Any row added by an earlier render is left as it
        // is.
        if (hasNext || page > 1) {
            addNavigationRow();
        }

        return true;
    }

    private void addNavigationRow() {
        final ActionRow actionRow =
                ActionRow.of(
                        new BaseButton(
                                "previous",
                                "Previous page",
                                ButtonStyle.SECONDARY,
                                "\u2B05",
                                page == 1) {

                            @Override
                            public void onButtonClick(ButtonInteractionEvent e) {
                                previousPage();
                            }
                        },
                        new BaseButton(
                                "next", "Next page", ButtonStyle.SECONDARY, "\u27A1", !hasNext) {

                            @Override
                            public void onButtonClick(ButtonInteractionEvent e) {
                                nextPage();
                            }
                        });

        // The navigation row is always kept last, and later renders replace it in place. Rows
        // added after it would be overwritten.
        if (navButtonsAdded) {
            actionRows.set(actionRows.size() - 1, actionRow);
        } else {
            actionRows.add(actionRow);
        }

        navButtonsAdded = true;
    }
}
