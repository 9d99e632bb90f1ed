// Stand-in for the Bukkit API (org.bukkit.configuration.SectionPathData): a section value with its comments.
package org.bukkit.configuration;

import java.util.Collections;
import java.util.List;

final class SectionPathData {
    private Object data;
    private List<String> comments = Collections.emptyList();
    private List<String> inlineComments = Collections.emptyList();

    SectionPathData(Object data) {
        this.data = data;
    }

    Object getData() {
        return data;
    }

    void setData(Object data) {
        this.data = data;
    }

    List<String> getComments() {
        return comments;
    }

    void setComments(List<String> comments) {
        this.comments = comments == null ? Collections.emptyList() : Collections.unmodifiableList(comments);
    }

    List<String> getInlineComments() {
        return inlineComments;
    }

    void setInlineComments(List<String> inlineComments) {
        this.inlineComments = inlineComments == null ? Collections.emptyList() : Collections.unmodifiableList(inlineComments);
    }
}
