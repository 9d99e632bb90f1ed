// Stand-in for Cumulus (org.geysermc.cumulus.SimpleForm): a form with a text and a list of buttons; the client answers with the clicked index.
package org.geysermc.cumulus;

import java.util.ArrayList;
import java.util.List;

import org.geysermc.cumulus.component.ButtonComponent;
import org.geysermc.cumulus.response.SimpleFormResponse;
import org.geysermc.cumulus.util.FormBuilder;
import org.geysermc.cumulus.util.FormImage;
import org.jetbrains.annotations.Nullable;

public final class SimpleForm extends Form {
    private final String content;
    private final List<ButtonComponent> buttons;

    private SimpleForm(String title, String content, List<ButtonComponent> buttons) {
        super(title);
        this.content = content;
        this.buttons = List.copyOf(buttons);
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<ButtonComponent> getButtons() {
        return buttons;
    }

    @Override
    public SimpleFormResponse parseResponse(@Nullable String responseData) {
        if (isClosed(responseData)) return SimpleFormResponse.closed();
        try {
            int id = Integer.parseInt(responseData.trim());
            if (id >= 0 && id < buttons.size()) return SimpleFormResponse.of(id, buttons.get(id));
        } catch (NumberFormatException ignored) {
        }
        return SimpleFormResponse.invalid();
    }

    public static final class Builder extends FormBuilder<Builder, SimpleForm> {
        private final List<ButtonComponent> buttons = new ArrayList<>();
        private String content = "";

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder button(String text) {
            buttons.add(new ButtonComponent(text, null));
            return this;
        }

        public Builder button(String text, FormImage.Type type, String data) {
            buttons.add(new ButtonComponent(text, FormImage.of(type, data)));
            return this;
        }

        /** Adds the button only when shouldAdd is true. */
        public Builder optionalButton(String text, boolean shouldAdd) {
            return shouldAdd ? button(text) : this;
        }

        public Builder optionalButton(String text, FormImage.Type type, String data, boolean shouldAdd) {
            return shouldAdd ? button(text, type, data) : this;
        }

        @Override
        public SimpleForm build() {
            return withHandler(new SimpleForm(title, content, buttons));
        }
    }
}
