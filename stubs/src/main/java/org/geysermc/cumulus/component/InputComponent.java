// Stand-in for Cumulus (org.geysermc.cumulus.component.InputComponent): a text field of a custom form.
package org.geysermc.cumulus.component;

public final class InputComponent extends Component {
    private final String placeholder;
    private final String defaultText;

    public InputComponent(String text, String placeholder, String defaultText) {
        super(text);
        this.placeholder = placeholder;
        this.defaultText = defaultText;
    }
}
