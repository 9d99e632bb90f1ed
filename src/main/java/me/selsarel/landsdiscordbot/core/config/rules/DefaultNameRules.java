/*
 * Fixed naming rules: colors, formatting and digits are allowed, spaces are not, any script is
 * allowed, and names may have at most 32 characters.
 */
package me.selsarel.landsdiscordbot.core.config.rules;

import me.selsarel.landsdiscordbot.util.DatabaseUtils;

public class DefaultNameRules extends NameRules {

    @Override
    public boolean allowsColor() {
        return true;
    }

    @Override
    public boolean allowsSpaces() {
        return false;
    }

    @Override
    public boolean allowsFormat() {
        return true;
    }

    @Override
    public boolean allowsNumbers() {
        return true;
    }

    @Override
    public boolean onlyLatin() {
        return false;
    }

    @Override
    public int maxLength() {
        return 32;
    }

    @Override
    public int maxSqlLength() {
        // The storage limit is shared with DatabaseUtils rather than fixed here.
        return DatabaseUtils.maxStringLength;
    }
}
