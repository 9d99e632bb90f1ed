// Stand-in for Cumulus (org.geysermc.cumulus.util.FormImage): a button image given by resource path or URL.
package org.geysermc.cumulus.util;

public final class FormImage {
    private final Type type;
    private final String data;

    private FormImage(Type type, String data) {
        this.type = type;
        this.data = data;
    }

    public static FormImage of(Type type, String data) {
        return new FormImage(type, data);
    }

    public enum Type {
        PATH, URL
    }
}
