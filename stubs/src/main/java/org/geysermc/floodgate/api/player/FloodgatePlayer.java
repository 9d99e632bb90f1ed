// Stand-in for Floodgate (org.geysermc.floodgate.api.player.FloodgatePlayer): a Bedrock player; forms sent to them wait until the test answers them.
package org.geysermc.floodgate.api.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.geysermc.cumulus.Form;
import org.geysermc.cumulus.util.FormBuilder;
import org.jetbrains.annotations.Nullable;

public final class FloodgatePlayer {
    private final UUID javaUniqueId;
    private final String username;
    private final ConcurrentLinkedDeque<Form> openForms = new ConcurrentLinkedDeque<>();

    public FloodgatePlayer(UUID javaUniqueId, String username) {
        this.javaUniqueId = javaUniqueId;
        this.username = username;
    }

    /**
     * Only queues the form and reports success; Floodgate sends it to the client.
     */
    public boolean sendForm(Form form) {
        openForms.add(form);
        return true;
    }

    public boolean sendForm(FormBuilder<?, ?> formBuilder) {
        return sendForm(formBuilder.build());
    }

    /** Forms sent and not answered yet, oldest (the one on screen) first. */
    public List<Form> getOpenForms() {
        return new ArrayList<>(openForms);
    }

    /**
     * The client answers the form on screen with raw response data: a button index for a simple form,
     * "true"/"false" for a modal form, a JSON array for a custom form, null when closed.
     */
    public Form answerForm(@Nullable String responseData) {
        Form form = openForms.poll();
        if (form == null) throw new IllegalStateException(username + " has no open form");
        form.getResponseHandler().accept(responseData);
        return form;
    }
}
