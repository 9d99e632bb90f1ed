// Stand-in for Cumulus (org.geysermc.cumulus.CustomForm): a form of input components; the client answers with a JSON array of their values.
package org.geysermc.cumulus;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import org.geysermc.cumulus.component.Component;
import org.geysermc.cumulus.component.InputComponent;
import org.geysermc.cumulus.response.CustomFormResponse;
import org.geysermc.cumulus.util.FormBuilder;
import org.jetbrains.annotations.Nullable;

public final class CustomForm extends Form {
    private final List<Component> content;

    private CustomForm(String title, List<Component> content) {
        super(title);
        this.content = List.copyOf(content);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public CustomFormResponse parseResponse(@Nullable String responseData) {
        if (isClosed(responseData)) return CustomFormResponse.closed();
        try {
            JsonElement parsed = JsonParser.parseString(responseData.trim());
            if (!parsed.isJsonArray() || parsed.getAsJsonArray().size() != content.size()) return CustomFormResponse.invalid();
            JsonArray values = parsed.getAsJsonArray();
            for (int i = 0; i < content.size(); i++) {
                if (content.get(i) instanceof InputComponent && !(values.get(i).isJsonPrimitive() && values.get(i).getAsJsonPrimitive().isString())) {
                    return CustomFormResponse.invalid();
                }
            }
            return CustomFormResponse.of(values, content);
        } catch (RuntimeException e) {
            return CustomFormResponse.invalid();
        }
    }

    public static final class Builder extends FormBuilder<Builder, CustomForm> {
        private final List<Component> content = new ArrayList<>();

        public Builder input(String text) {
            content.add(new InputComponent(text, "", ""));
            return this;
        }

        @Override
        public CustomForm build() {
            return withHandler(new CustomForm(title, content));
        }
    }
}
