/*
 * Shows a paged embed of one ranking, with a button per sorting in a named context to switch
 * rankings in place. open resolves the context and starts on getNext(null); the constructor builds
 * the buttons and renders once. Later clicks go through switchSorting, which swaps the current
 * sorting and the entries that prepareContent and getLine read on each render.
 */
package me.selsarel.landsdiscordbot.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.selsarel.core.messages.MessageConfiguration;
import me.selsarel.lands.api.sorting.Sorting;
import me.selsarel.lands.api.sorting.SortingContext;
import me.selsarel.landsdiscordbot.LandsDiscordBot;
import me.selsarel.landsdiscordbot.config.ConfigManager;
import me.selsarel.plugin.menu.PagedMenu;
import me.selsarel.buttons.BaseButton;

import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.interactions.commands.CommandInteraction;
import net.md_5.bungee.api.ChatColor;

import org.jetbrains.annotations.NotNull;

public class SortingMenu extends PagedMenu {
    private Sorting<?> sorting;

    public static SortingMenu open(CommandInteraction e, TextChannel textChannel, boolean ephemeral, int pageSize, String context) {
        // An unknown context name throws NullPointerException with the name in its message.
        SortingContext<?> sortingContext = Objects.requireNonNull(LandsDiscordBot.getPlugin().getLands().getSortingContext(context), "sorting context doesn't exist: " + context);
        return new SortingMenu(e, textChannel, ephemeral, pageSize, sortingContext, sortingContext.getNext(null));
    }

    private SortingMenu(CommandInteraction e, TextChannel textChannel, boolean ephemeral, int pageSize, @NotNull SortingContext<?> sortingContext, Sorting<?> sorting) {
        super(e, ephemeral, e.getUser(), textChannel, sorting.get(), pageSize);
        this.sorting = sorting;
        List<BaseButton> menuButtons = new ArrayList<>();

        // buttons are added in rows of four
        int i = 0;
        for (Sorting<?> s : sortingContext.getSortings()) {
            menuButtons.add(new BaseButton(s.getId(), null, s.getEmoji()) {
                @Override
                public void onButtonClick(ButtonInteractionEvent e) {
                    switchSorting(s);
                }
            });

            // Flushes a row at every fourth button: six sortings give four here and two after the
            // loop, while exactly four leave an empty array for the final call.
            if (++i == 4) {
                addButtons(menuButtons.toArray(new BaseButton[0]));
                menuButtons.clear();
                i = 0;
            }
        }

        addButtons(menuButtons.toArray(new BaseButton[0]));
        refresh();
    }

    @Override
    public void addEmbedFields() {
    }

    @Override
    public void prepareContent() {
        ConfigManager.getInstance().applyEmbedColor(embed.setTitle(MessageConfiguration.getDefaultInstance().getString("top.title").replace("{sorting}", sorting.getDisplayName())));
    }

    protected String getLine(int i) {
        return ChatColor.stripColor(sorting.handleParseHologramLine(i + 1));
    }

    private void switchSorting(Sorting<?> sorting) {
        // The field changes before setEntries so the title and rows read the new sorting.
        this.sorting = sorting;
        //noinspection unchecked
        setEntries(sorting.get());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object getEntry(int i) {
        return getLine(i);
    }
}
