// Stand-in for Cumulus (org.geysermc.cumulus.component.ButtonComponent): a button of a simple form.
package org.geysermc.cumulus.component;

import org.geysermc.cumulus.util.FormImage;
import org.jetbrains.annotations.Nullable;

public final class ButtonComponent {
    private final String text;
    @Nullable
    private final FormImage image;

    public ButtonComponent(String text, @Nullable FormImage image) {
        this.text = text;
        this.image = image;
    }

    public String getText() {
        return text;
    }

    @Nullable
    public FormImage getImage() {
        return image;
    }
}
