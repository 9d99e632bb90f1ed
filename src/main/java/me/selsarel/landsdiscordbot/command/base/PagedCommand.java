/*
 * Lists items a page at a time for commands that take an optional trailing page number. The
 * constructor appends that page argument after the caller's own, parsePage turns it into a page
 * index, and displayPage sends a localized header, up to pageSize items through the subclass's
 * displayItem, then a footer. Header and footer keys come from the prefix given at construction,
 * and both receive the same placeholder values.
 */
package me.selsarel.landsdiscordbot.command.base;

import java.util.List;

import me.selsarel.landsdiscordbot.command.argument.Argument;
import me.selsarel.landsdiscordbot.command.argument.ArgumentType;
import me.selsarel.landsdiscordbot.core.command.base.BaseCommand;
import me.selsarel.landsdiscordbot.core.service.error.task.TaskFailedException;
import me.selsarel.landsdiscordbot.language.Language;

import org.apache.commons.lang3.ArrayUtils;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PagedCommand extends BaseCommand {

    protected final int pageSize;
    private final String pathPrefix;

    public PagedCommand(@NotNull String name, boolean supportsConsole, int pageSize, String key, Argument... arguments) {
        super(name, supportsConsole);
        this.pageSize = pageSize;
        this.pathPrefix = key;
        addArguments(arguments);
        // Added last, so the page number must follow every other argument on the command line.
        addArguments(new Argument(ArgumentType.NUMBER, "page").setRequired(false));
    }

    public abstract void displayItem(@NotNull CommandSender sender, int pos, @NotNull Object... args);

    protected final int parsePage(@NotNull CommandSender sender, @NotNull String[] args, int pos) {
        // A missing page argument means the first page.
        if (args.length <= pos) {
            return 1;
        }

        Integer pageNumber;

        try {
            pageNumber = (Integer) getArgumentValue(sender, args, pos);
        } catch (TaskFailedException ex) {
            // -1 marks a value that failed to parse, distinct from any real page, which is at
            // least 1.
            return -1;
        }

        return pageNumber == null ? 1 : (Math.max(pageNumber, 1));
    }

    protected final void displayPage(@NotNull CommandSender sender, int page, @NotNull List<?> allItems, boolean startFromPage, @Nullable String[] extraReplace,
                                     @NotNull String[] extraValues, @NotNull Object... args) {
        int pages;
        int listSize = allItems.size();

        if (listSize == 0) {
            page = pages = 1;
        } else {
            // Ceiling division: 23 items with pageSize 10 give 2, the remainder 3 raises it to 3
            // pages; pageSize must be positive since it is a divisor.
            pages = listSize / pageSize;

            if (listSize - (pageSize * pages) != 0) {
                pages++;
            }

            if (page > pages) {
                // Pages past the end are clamped, so asking for page 9 of 3 shows page 3.
                page = pages;
            }
        }

        String[] replace = new String[]{"{page}", "{pages}", "{cmd}", "{next}", "{previous}"};
        // "{next}" never goes past the page count, and "{previous}" never goes below 1.
        String[] values = new String[]{String.valueOf(page), String.valueOf(pages), getFullCommand(sender), String.valueOf(page < pages ? page + 1 : pages),
                String.valueOf(page != 1 ? page - 1 : 1)};

        // extraValues must be in the same order and of the same length as extraReplace, since
        // replacement pairs by index.
        if (extraReplace != null) {
            replace = ArrayUtils.addAll(replace, extraReplace);
            values = ArrayUtils.addAll(values, extraValues);
        }

        Language files = Language.forSender(sender);
        files.send(sender, pathPrefix + ".header", replace, values);

        int start, end;

        if (startFromPage) {
            // Example: page 3 with pageSize 10 starts at index 20; without startFromPage the
            // caller passes a list already cut to the page and display begins at 0.
            start = page > 1 ? ((page - 1) * pageSize) : 0;
            end = allItems.size();
        } else {
            start = 0;
            end = allItems.size();
        }

        int counter = 0;

        for (int i = start; i < end; i++) {
            if (counter == pageSize) {
                break;
            }

            // The position is counted within the page from 0, and the item is appended after the
            // caller's args.
            displayItem(sender, counter, ArrayUtils.add(args, allItems.get(i)));
            counter++;
        }

        files.send(sender, pathPrefix + ".footer", replace, values);
    }
}
