/*
 * A simple form with no buttons of its own that shows a configured title and content with
 * placeholders filled in. Both texts are read from config under a key built from the section and
 * message id. contentOverride can stand in for the configured content, and the supplier provides
 * fresh placeholder values each time getContent runs.
 */
package me.selsarel.landsdiscordbot.ui.form.button;

import java.util.concurrent.Callable;

import me.selsarel.landsdiscordbot.bedrock.forms.SimpleFormMenu;
import me.selsarel.landsdiscordbot.cache.player.CachedPlayer;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClickResponseForm extends SimpleFormMenu {
    private final String[] placeholders;
    private final Callable<String[]> replacementsSupplier;
    private final String section;
    private final String messageId;
    @Nullable
    private final String contentOverride;

    public ClickResponseForm(@NotNull CachedPlayer playerData, String sectionId, String msgId, String[] placeholderArgs, Callable<String[]> valueSupplier, @Nullable String contentOverride) {
        super("click-response", playerData);

        this.placeholders = placeholderArgs;
        this.section = sectionId;
        this.messageId = msgId;
        this.replacementsSupplier = valueSupplier;
        this.contentOverride = contentOverride;

        // init() runs after every field is assigned, so any override it reaches sees them set.
        init();
    }

    private String getKey() {
        // For example, section "lands" and message "info" give "lands.info", while a null or empty
        // section gives just "info".
        return section == null || section.isEmpty() ? messageId : section + "." + messageId;
    }

    @Override
    public @NotNull String getTitle() {
        return super.getTitle().replace("{title}", config.getString(getKey() + ".title"));
    }

    @Override
    protected @Nullable String getContent() {
        // Without a content template the form has no content, and neither the override nor the
        // supplier is used.
        if (config.content == null) return null;

        try {
            // If the supplier is null, replaceEach gets a null replacement list and returns the
            // text unchanged. Anything the supplier throws is rethrown wrapped in a
            // RuntimeException.
            return config.content.replace("{content}",
                    StringUtils.replaceEach(contentOverride == null ? config.getString(getKey() + ".content") : contentOverride, placeholders, replacementsSupplier == null ? null : replacementsSupplier.call()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void addExtraItems() {

    }
}
