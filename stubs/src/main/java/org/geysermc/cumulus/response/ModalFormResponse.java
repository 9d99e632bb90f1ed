// Stand-in for Cumulus (org.geysermc.cumulus.response.ModalFormResponse): which of the two buttons of a modal form was clicked.
package org.geysermc.cumulus.response;

import org.jetbrains.annotations.Nullable;

public final class ModalFormResponse implements FormResponse {
    private final boolean closed;
    private final boolean correct;
    private final int clickedButtonId;
    @Nullable
    private final String clickedButtonText;

    private ModalFormResponse(boolean closed, boolean correct, int clickedButtonId, @Nullable String clickedButtonText) {
        this.closed = closed;
        this.correct = correct;
        this.clickedButtonId = clickedButtonId;
        this.clickedButtonText = clickedButtonText;
    }

    public static ModalFormResponse closed() {
        return new ModalFormResponse(true, false, -1, null);
    }

    public static ModalFormResponse invalid() {
        return new ModalFormResponse(false, false, -1, null);
    }

    public static ModalFormResponse of(int clickedButtonId, String clickedButtonText) {
        return new ModalFormResponse(false, true, clickedButtonId, clickedButtonText);
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean isCorrect() {
        return correct;
    }

    /** 0 for button1, 1 for button2, -1 when closed or invalid. */
    public int getClickedButtonId() {
        return clickedButtonId;
    }

    @Nullable
    public String getClickedButtonText() {
        return clickedButtonText;
    }
}
