/*
 * Abstract read-only view of one configuration node, with keyed lookups of strings, subsections
 * and section lists, and conversion of the node itself to a scalar.
 */
package me.selsarel.config.adapter;

public abstract class ConfigAdapter {
    public abstract String getString(String key);

    public abstract JsonOrMapConfigAdapter getSection(String key);
    public abstract boolean isScalar();

    public abstract String asString();
    public abstract boolean asBoolean();

    public abstract Iterable<JsonOrMapConfigAdapter> getSectionList(String key);
}
