// Stand-in for Cumulus (org.geysermc.cumulus.component.Component): an element of a custom form.
package org.geysermc.cumulus.component;

public abstract class Component {
    private final String text;

    protected Component(String text) {
        this.text = text;
    }
}
