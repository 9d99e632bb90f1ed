/*
 * Defines something that receives localized text through translate, with a message path and two
 * parallel string arrays. It also exposes its UUID, its locale, a parent LocalizedStringTranslator
 * and two PlaceholderTranslator settings, one its own and one the default.
 */
package me.selsarel.landsdiscordbot.actor;

import java.util.Locale;
import java.util.UUID;

import me.selsarel.landsdiscordbot.core.service.value.parser.LocalizedStringTranslator;
import me.selsarel.landsdiscordbot.core.service.value.translator.PlaceholderTranslator;

import org.jetbrains.annotations.NotNull;

public interface Actor {
    Object translate(String path, String[] texts, String[] holders);

    @NotNull
    LocalizedStringTranslator getParentGroup();

    UUID getUniqueId();

    PlaceholderTranslator getOwnSettings();

    PlaceholderTranslator getDefaultSettings();

    @NotNull
    Locale getLocale();
}
