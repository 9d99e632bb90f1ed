/*
 * Holds a duration in seconds for a menu and draws its controls: plus and minus buttons for days,
 * hours and minutes, a display of the current time, and a confirm button. Each step button reads
 * its amount from the item's "modify" data, converts it to seconds, and proposes the clamped sum
 * to the modifier. The modifier can accept, change or reject that sum. Confirm hands the current
 * time to the consumer and then reopens the menu.
 */
package me.selsarel.landsdiscordbot.ui.time;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.menus.AbstractMenu;
import me.selsarel.landsdiscordbot.item.menu.base.AbstractMenuItem;
import me.selsarel.landsdiscordbot.menu.base.Menu;
import me.selsarel.landsdiscordbot.menu.base.MenuValue;
import me.selsarel.landsdiscordbot.gui.compat.PlatformSupport;
import me.selsarel.landsdiscordbot.core.time.TimeUtil;

import org.bukkit.inventory.ItemStack;

public class TimeSelectorComponent<M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> extends MenuValue<M, S, V, T> {
    /**
     * Each char is both a config item prefix, for example 'h' finds "h_plus" and "h_minus", and
     * the unit that applyModify switches on.
     */
    private static final char[] timeUnits = new char[]{'d', 'h', 'm'};
    private final Consumer<Long> timeConsumer;
    private final Function<Long, Long> modifier;
    private long currentTime;

    public TimeSelectorComponent(M menu, Consumer<Long> consumer, Function<Long, Long> checkModify, long time) {
        super(menu);

        this.timeConsumer = consumer;
        this.modifier = checkModify;
        this.currentTime = time;
    }

    private long getModifyAmount(V item) {
        // An item without "modify" data steps by 0, so clicking it proposes the unchanged time.
        return item.hasData("modify") ? item.getLong("modify") : 0;
    }

    private boolean applyModify(V item, char unit) {
        long prev = currentTime;
        long set;

        switch (unit) {
            case 'd' ->
                    set = TimeUnit.DAYS.toSeconds(getModifyAmount(item));
            case 'h' ->
                    set = TimeUnit.HOURS.toSeconds(getModifyAmount(item));
            case 'm' ->
                    set = TimeUnit.MINUTES.toSeconds(getModifyAmount(item));
            default ->
                    throw new IllegalArgumentException("Unknown unit: " + unit);
        }

        // For example, with currentTime 3600 and a modify of -2 on an 'h' item, set is -7200, and
        // the proposal clamps to 0 instead of going negative.
        long applySet = Math.max(0, currentTime + set);
        // a null result from the modifier keeps the current time
        Long l = modifier.apply(applySet);
        if (l != null) currentTime = l;

        // This is true only when the time actually changed, and it becomes the result of the
        // button's click callback.
        return prev != currentTime;
    }

    public final long getTime() {
        return currentTime;
    }

    @Override
    public void onRefresh() {
        for (char timeUnit : timeUnits) {
            V add = menu.getConfig().getItem(timeUnit + "_plus");
            V remove = menu.getConfig().getItem(timeUnit + "_minus");

            // Math.abs shows the step size without its sign, so a negative amount displays as a
            // positive number.
            PlatformSupport.dispatchCreateItem(menu, add.id, null, new String[]{"{value}"}, () -> new String[]{String.valueOf(Math.abs(getModifyAmount(add)))}, null, null, () -> applyModify(add, timeUnit));
            PlatformSupport.dispatchCreateItem(menu, remove.id, null, new String[]{"{value}"}, () -> new String[]{String.valueOf(Math.abs(getModifyAmount(remove)))}, null, null, () -> applyModify(remove, timeUnit));
        }

        // The display item gets no click action; it only shows the time formatted for the player's
        // locale.
        PlatformSupport.dispatchCreateItem(menu, "current", (ItemStack) null, new String[]{"{time}"}, () -> new String[]{TimeUtil.formatDuration(menu.playerData.getLocale(), getTime())}, (String) null, (Callable) null, (Callable) null);
        PlatformSupport.dispatchCreateItem(menu, "confirm", null, new String[]{"{time}"}, () -> new String[]{TimeUtil.formatDuration(menu.playerData.getLocale(), getTime())}, null, null, () -> {
            // The consumer gets the time in seconds before the menu reopens, and the click returns
            // false.
            timeConsumer.accept(getTime());
            menu.reopen();
            return false;
        });
    }
}
