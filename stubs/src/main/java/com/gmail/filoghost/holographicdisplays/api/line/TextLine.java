// Stand-in for the HolographicDisplays API (com.gmail.filoghost.holographicdisplays.api.line.TextLine): only what the plug-in calls.
package com.gmail.filoghost.holographicdisplays.api.line;

import com.gmail.filoghost.holographicdisplays.api.handler.TouchHandler;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A line of text, optionally touchable.
 */
public class TextLine implements HologramLine {
    private final String text;
    @Nullable
    private TouchHandler touchHandler;

    public TextLine(@NotNull String text) {
        this.text = text;
    }

    @NotNull
    public String getText() {
        return text;
    }

    public void setTouchHandler(@Nullable TouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    /**
     * Passes a player's touch to the handler; false when the line has none.
     */
    public boolean touch(@NotNull Player player) {
        TouchHandler handler = touchHandler;
        if (handler == null) {
            return false;
        }
        handler.onTouch(player);
        return true;
    }
}
