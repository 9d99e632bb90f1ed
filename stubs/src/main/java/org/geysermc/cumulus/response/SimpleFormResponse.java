// Stand-in for Cumulus (org.geysermc.cumulus.response.SimpleFormResponse): which button of a simple form was clicked.
package org.geysermc.cumulus.response;

import org.geysermc.cumulus.component.ButtonComponent;
import org.jetbrains.annotations.Nullable;

public final class SimpleFormResponse implements FormResponse {
    private final boolean closed;
    private final boolean correct;
    private final int clickedButtonId;
    @Nullable
    private final ButtonComponent clickedButton;

    private SimpleFormResponse(boolean closed, boolean correct, int clickedButtonId, @Nullable ButtonComponent clickedButton) {
        this.closed = closed;
        this.correct = correct;
        this.clickedButtonId = clickedButtonId;
        this.clickedButton = clickedButton;
    }

    public static SimpleFormResponse closed() {
        return new SimpleFormResponse(true, false, -1, null);
    }

    public static SimpleFormResponse invalid() {
        return new SimpleFormResponse(false, false, -1, null);
    }

    public static SimpleFormResponse of(int clickedButtonId, ButtonComponent clickedButton) {
        return new SimpleFormResponse(false, true, clickedButtonId, clickedButton);
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean isCorrect() {
        return correct;
    }

    /** -1 when closed or invalid. */
    public int getClickedButtonId() {
        return clickedButtonId;
    }

    @Nullable
    public ButtonComponent getClickedButton() {
        return clickedButton;
    }
}
