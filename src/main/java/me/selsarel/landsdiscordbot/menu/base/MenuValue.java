/*
 * Holds a single menu of type M and forwards title and reopening to it. Subclasses implement
 * onRefresh and override onClick, onClose, canOpen and getIndex as needed; the default onClick and
 * onClose delegate to PaginatedMenu.unsupported.
 */
package me.selsarel.landsdiscordbot.menu.base;

import me.selsarel.landsdiscordbot.framework.gui.element.type.GuiValue;
import me.selsarel.landsdiscordbot.menus.AbstractMenu;
import me.selsarel.landsdiscordbot.item.menu.base.AbstractMenuItem;
import me.selsarel.landsdiscordbot.bedrock.forms.BedrockFormMenu;

import org.jetbrains.annotations.NotNull;

public abstract class MenuValue<M extends Menu<M, S, V, T>, S extends AbstractMenu<V, T>, V extends GuiValue, T extends AbstractMenuItem<V>> {


    protected final M menu;

    public MenuValue(M menu) {
        this.menu = menu;
    }

    public boolean canOpen() {
        return true;
    }

    public void onClick(int slot, int index) {
        PaginatedMenu.unsupported();
    }

    @NotNull
    public String getTitle() {
        return menu.getTitle();
    }

    /**
     * Only Bedrock form menus are reopened here, returning true; for any other menu nothing
     * happens and false is returned.
     */
    public final boolean reopen() {
        if (menu instanceof BedrockFormMenu) {
            menu.reopen();
            return true;
        }

        return false;
    }

    public int getIndex() {
        // -1 is returned unless a subclass supplies an index.
        return -1;
    }

    public void onClose() {
        PaginatedMenu.unsupported();
    }

    public abstract void onRefresh();

}
