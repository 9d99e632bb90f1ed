/*
 * Defines the shared base for clickable message buttons: subclasses pass an ID, a label, a style
 * and an optional Unicode emoji to the JDA button implementation, and they supply the click
 * handler.
 */
package me.selsarel.buttons;

import net.dv8tion.jda.api.entities.emoji.Emoji;
import net.dv8tion.jda.api.events.interaction.component.ButtonInteractionEvent;
import net.dv8tion.jda.api.interactions.components.buttons.ButtonStyle;
import net.dv8tion.jda.internal.interactions.component.ButtonImpl;

import org.jetbrains.annotations.Nullable;

public abstract class BaseButton extends ButtonImpl {

    public BaseButton(String id, String label, ButtonStyle style, @Nullable String emoji) {
        this(id, label, style, emoji, false);
    }

    public BaseButton(String id, String label, ButtonStyle style, @Nullable String emoji, boolean disabled) {
        // A null emoji gives a button with no emoji; any other string is turned into a Unicode
        // emoji.
        super(id, label, style, disabled, emoji == null ? null : Emoji.fromUnicode(emoji));
    }

    public BaseButton(String id, String label, String emoji) {
        this(id, label, ButtonStyle.SECONDARY, emoji);
    }

    public abstract void onButtonClick(ButtonInteractionEvent e);

}
