// Stand-in for Cumulus (org.geysermc.cumulus.response.CustomFormResponse): the values a player entered in a custom form, by component index.
package org.geysermc.cumulus.response;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import org.geysermc.cumulus.component.Component;
import org.geysermc.cumulus.component.InputComponent;
import org.jetbrains.annotations.Nullable;

public final class CustomFormResponse implements FormResponse {
    private final boolean closed;
    @Nullable
    private final JsonArray values;
    private final List<Component> components;

    private CustomFormResponse(boolean closed, @Nullable JsonArray values, List<Component> components) {
        this.closed = closed;
        this.values = values;
        this.components = components;
    }

    public static CustomFormResponse closed() {
        return new CustomFormResponse(true, null, List.of());
    }

    public static CustomFormResponse invalid() {
        return new CustomFormResponse(false, null, List.of());
    }

    /** values: one entry per component, in component order. */
    public static CustomFormResponse of(JsonArray values, List<Component> components) {
        return new CustomFormResponse(false, values, components);
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean isCorrect() {
        return values != null;
    }

    /** The text of the input component at that index; null when there is none. */
    @Nullable
    public String getInput(int index) {
        if (values == null || index < 0 || index >= values.size()
                || !(components.get(index) instanceof InputComponent)) {
            return null;
        }
        JsonElement value = values.get(index);
        return value.isJsonNull() ? null : value.getAsString();
    }
}
