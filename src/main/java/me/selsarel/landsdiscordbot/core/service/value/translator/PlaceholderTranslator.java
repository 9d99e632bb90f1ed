package me.selsarel.landsdiscordbot.core.service.value.translator;

import me.selsarel.landsdiscordbot.core.service.value.StringTranslator;

/**
 * Adds nothing to the single-string translation contract; it is only a separate type.
 */
public interface PlaceholderTranslator extends StringTranslator {
}
