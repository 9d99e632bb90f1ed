// Stand-in for Cumulus (org.geysermc.cumulus.ModalForm): a form with a text and two buttons; the client answers "true" (button1) or "false" (button2).
package org.geysermc.cumulus;

import org.geysermc.cumulus.response.ModalFormResponse;
import org.geysermc.cumulus.util.FormBuilder;
import org.jetbrains.annotations.Nullable;

public final class ModalForm extends Form {
    private final String content;
    private final String button1;
    private final String button2;

    private ModalForm(String title, String content, String button1, String button2) {
        super(title);
        this.content = content;
        this.button1 = button1;
        this.button2 = button2;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public ModalFormResponse parseResponse(@Nullable String responseData) {
        if (isClosed(responseData)) return ModalFormResponse.closed();
        return switch (responseData.trim()) {
            case "true" -> ModalFormResponse.of(0, button1);
            case "false" -> ModalFormResponse.of(1, button2);
            default -> ModalFormResponse.invalid();
        };
    }

    public static final class Builder extends FormBuilder<Builder, ModalForm> {
        private String content = "";
        private String button1 = "";
        private String button2 = "";

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder button1(String text) {
            this.button1 = text;
            return this;
        }

        public Builder button2(String text) {
            this.button2 = text;
            return this;
        }

        /** Sets the button only when shouldAdd is true. */
        public Builder optionalButton1(String text, boolean shouldAdd) {
            return shouldAdd ? button1(text) : this;
        }

        public Builder optionalButton2(String text, boolean shouldAdd) {
            return shouldAdd ? button2(text) : this;
        }

        @Override
        public ModalForm build() {
            return withHandler(new ModalForm(title, content, button1, button2));
        }
    }
}
