// Stand-in for Cumulus (org.geysermc.cumulus.response.FormResponse): a parsed answer to a form.
package org.geysermc.cumulus.response;

public interface FormResponse {
    /** The player closed the form without answering. */
    boolean isClosed();

    /** The answer was given and fits the form. */
    boolean isCorrect();
}
