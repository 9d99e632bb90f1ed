/*
 * Describes what a name may contain and how long it may be. create builds a new instance that
 * copies every current answer except the maximum length and whether spaces are allowed, which come
 * from its arguments.
 */
package me.selsarel.landsdiscordbot.core.config.rules;

import org.jetbrains.annotations.NotNull;

public abstract class NameRules {

    public abstract boolean allowsColor();

    public abstract boolean allowsSpaces();

    public abstract boolean allowsFormat();

    public abstract boolean allowsNumbers();

    public abstract boolean onlyLatin();

    public abstract int maxLength();

    //sql-limit
    public abstract int maxSqlLength();

    /**
     * Each getter is called once and its result captured, so the new rules keep these values even
     * if this object's answers change later; e.g. DefaultNameRules.create(16, true) allows 16
     * characters with spaces, still with colors, formatting, digits and the same SQL limit.
     */
    @NotNull
    public final NameRules create(int maxLength, boolean allowsSpaces) {
        boolean allowsColor = allowsColor();
        boolean allowsFormat = allowsFormat();
        boolean allowsNumbers = allowsNumbers();
        boolean onlyLatin = onlyLatin();
        int maxSqlLength = maxSqlLength();

        return new NameRules() {
            @Override
            public boolean allowsColor() {
                return allowsColor;
            }

            @Override
            public boolean allowsSpaces() {
                return allowsSpaces;
            }

            @Override
            public boolean allowsFormat() {
                return allowsFormat;
            }

            @Override
            public boolean allowsNumbers() {
                return allowsNumbers;
            }

            @Override
            public boolean onlyLatin() {
                return onlyLatin;
            }

            @Override
            public int maxLength() {
                return maxLength;
            }

            @Override
            public int maxSqlLength() {
                return maxSqlLength;
            }
        };
    }
}
