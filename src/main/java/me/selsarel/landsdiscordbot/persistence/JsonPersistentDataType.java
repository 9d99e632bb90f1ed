/*
 * Lets Bukkit persistent data store a Gson JsonElement by keeping it as a String: toPrimitive
 * writes the element's JSON text and fromPrimitive parses that text back into an element.
 */
package me.selsarel.landsdiscordbot.persistence;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

public class JsonPersistentDataType implements PersistentDataType<String, JsonElement> {

    @NotNull
    @Override
    public Class<String> getPrimitiveType() {
        return String.class;
    }

    @NotNull
    @Override
    public Class<JsonElement> getComplexType() {
        return JsonElement.class;
    }

    @NotNull
    @Override
    public String toPrimitive(
            @NotNull JsonElement jsonElement,
            @NotNull PersistentDataAdapterContext persistentDataAdapterContext
    ) {
        // toString yields compact JSON text, the form fromPrimitive expects.
        return jsonElement.toString();
    }

    @NotNull
    @Override
    public JsonElement fromPrimitive(
            @NotNull String string,
            @NotNull PersistentDataAdapterContext persistentDataAdapterContext
    ) {
        // Stored text that is not valid JSON makes parse throw a JsonParseException.
        return new JsonParser().parse(string);
    }
}
