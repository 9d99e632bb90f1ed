/*
 * Keeps at most one menu per user id in a concurrent map and expires inactive non-permanent menus
 * on the bot's shared scheduled executor. The constructor schedules the expiry pass, and addMenu,
 * called when a menu is first sent, dismisses whatever it replaces. With a timeout of 10, checks
 * run every 10 minutes, so an idle menu can last up to about 20 minutes.
 */
package me.selsarel.plugin.menu;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import me.selsarel.core.Bot;
import me.selsarel.core.util.TimeUtil;

import net.dv8tion.jda.api.requests.RestAction;

import org.jetbrains.annotations.Nullable;

public class MenuManager {

    private final ConcurrentHashMap<Long, InteractiveMenu> menus = new ConcurrentHashMap<>();

    /**
     * The same value is the first delay, the period and the idle threshold; a zero or negative
     * value makes scheduleAtFixedRate throw.
     */
    public MenuManager(int inactiveTimeout) {
        Bot.getInstance()
                .executor
                .scheduleAtFixedRate(
                        () -> {
                            expireMenus(inactiveTimeout);
                        },
                        inactiveTimeout,
                        inactiveTimeout,
                        TimeUnit.MINUTES);
    }

    /**
     * @param userId User id
     * @return Returns the menu of the user or null, if not viewing a menu.
     */
    @Nullable
    public InteractiveMenu getMenu(long userId) {
        return this.menus.get(userId);
    }

    public void addMenu(InteractiveMenu menu) {
        // put returns the replaced menu, which is then dismissed asynchronously.
        final InteractiveMenu prev = menus.put(menu.getUserId(), menu);

        if (prev != null) {
            final RestAction<?> restAction = prev.dismiss();

            if (restAction != null) {
                restAction.queue();
            }
        }
    }

    public void removeMenu(InteractiveMenu menu) {
        menus.remove(menu.getUserId());
    }

    /**
     * complete() blocks on each dismissal in turn before the map is cleared.
     */
    public final void closeAll() {
        for (InteractiveMenu menu : menus.values()) {
            final RestAction<?> restAction = menu.dismiss();

            if (restAction != null) {
                restAction.complete();
            }
        }

        menus.clear();
    }

    private void expireMenus(int minutesInactive) {
        // Removing entries while iterating is allowed because ConcurrentHashMap iterators are
        // weakly consistent.
        for (InteractiveMenu menu : menus.values()) {
            if (menu.permanent) {
                continue;
            }

            if (TimeUtil.getElapsedInt(menu.getLastUpdated(), "m") < minutesInactive) {
                continue;
            }

            // The menu is unregistered before it is dismissed, so a later click finds no menu for
            // that user.
            removeMenu(menu);

            final RestAction<?> restAction = menu.dismiss();

            if (restAction != null) {
                restAction.queue();
            }
        }
    }
}
