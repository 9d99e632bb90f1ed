// Stand-in for Cumulus (org.geysermc.cumulus.util.FormBuilder): the shared part of the form builders (title, response handler).
package org.geysermc.cumulus.util;

import java.util.function.BiConsumer;

import org.geysermc.cumulus.Form;

public abstract class FormBuilder<T extends FormBuilder<T, F>, F extends Form> {
    protected String title = "";
    private BiConsumer<F, String> responseHandler;

    @SuppressWarnings("unchecked")
    protected final T self() {
        return (T) this;
    }

    public T title(String title) {
        this.title = title;
        return self();
    }

    /** Receives the built form and the raw response data the client sent. */
    public T responseHandler(BiConsumer<F, String> responseHandler) {
        this.responseHandler = responseHandler;
        return self();
    }

    public abstract F build();

    protected final F withHandler(F form) {
        BiConsumer<F, String> handler = responseHandler;
        if (handler != null) form.setResponseHandler(data -> handler.accept(form, data));
        return form;
    }
}
