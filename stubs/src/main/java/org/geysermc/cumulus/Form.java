// Stand-in for Cumulus (org.geysermc.cumulus.Form): a Bedrock form with its title and the handler of the client's raw response.
package org.geysermc.cumulus;

import java.util.function.Consumer;

import org.geysermc.cumulus.response.FormResponse;
import org.jetbrains.annotations.Nullable;

public abstract class Form {
    private final String title;
    private Consumer<String> responseHandler = data -> {
    };

    protected Form(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Consumer<String> getResponseHandler() {
        return responseHandler;
    }

    public void setResponseHandler(Consumer<String> responseHandler) {
        this.responseHandler = responseHandler;
    }

    /** The client sends "null" (or nothing) when the form was closed. */
    public boolean isClosed(@Nullable String responseData) {
        return responseData == null || responseData.isBlank() || responseData.trim().equals("null");
    }

    public abstract FormResponse parseResponse(@Nullable String responseData);
}
