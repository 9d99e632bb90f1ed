package me.selsarel.plugin.menu;

import java.util.List;

import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.interactions.commands.CommandInteraction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each entry is shown as an embed field instead of a description line.
 */
public abstract class PagedFieldMenu extends PagedMenu {

    private final boolean inline;

    /**
     * Create a menu instance, where you add various entries, which will be displayed paged.
     *
     * @param interaction Interaction
     * @param privateMenu privateMenu
     * @param user The user, who opened the menu.
     * @param channel The channel to send the menu in.
     * @param entries Entries
     * @param pageSize Max number of entries per page
     * @param inline Fields in one row (horizontal)
     */
    public PagedFieldMenu(
            @Nullable CommandInteraction interaction,
            boolean privateMenu,
            @NotNull User user,
            TextChannel channel,
            List<?> entries,
            int pageSize,
            boolean inline) {
        super(interaction, privateMenu, user, channel, entries, pageSize);
        this.inline = inline;
    }

    @Override
    protected void renderEntries(int endIndex) {
        while (entryIndex < endIndex) {
            // getField must return at least two elements: the field name and the field value.
            String[] d = getField(entryIndex);
            embed.addField(d[0], d[1], inline);
            // This advances the same shared cursor as PagedMenu, so paging works the same way for
            // fields.
            entryIndex++;
        }
    }

    /**
     * Get a field on a specific index.
     *
     * @param index Index
     * @return field
     */
    protected abstract String[] getField(int index);

    @Override
    protected Object getEntry(int index) {
        // Entries are resolved through getField, so subclasses only need to implement getField.
        return getField(index);
    }
}
