/*
 * Compiles a text formula into a tree of Expression lambdas with a single-pass recursive-descent
 * parser, so the string is scanned once and each later eval only walks closures against a player
 * and a variable map. The anonymous parser object keeps a cursor (pos, current) and an inList flag
 * shared by every parse method. parseLogical calls parseAdditive, which calls parseMultiplicative,
 * which calls parsePrimary, and that chain sets operator precedence. Plain names read the variable
 * map, %...% names go to the plugin's placeholder parser at eval time, and function names are
 * looked up in MathFunctions.
 */
package me.selsarel.landsdiscordbot.core.levels.expression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.DoubleUnaryOperator;

import me.selsarel.landsdiscordbot.core.CorePlugin;
import me.selsarel.landsdiscordbot.util.TextUtil;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Represents a parsed expression that is evaluated for a player and a map of variables.
 * Works with player placeholders.
 */
@FunctionalInterface
public interface Expression {

    /**
     * Parses an expression string into an evaluable expression.
     */
    static Expression parse(final String str) {
        // Parser state lives in an anonymous object so that parse can stay static; current becomes
        // -1 once the cursor passes the end, and no character test matches -1.
        return new Object() {
            int pos = -1, current;
            boolean inList;

            @NotNull
            public Expression parseAll() {
                // Moves pos from -1 to 0 and loads the first char; afterwards any text the grammar
                // did not consume throws, e.g. "a b" stops at b.
                nextChar();
                final Expression x = parseLogical();
                if (pos < str.length()) {
                    throw new RuntimeException("Unexpected: " + (char) current + " Rest: " + str.substring(pos));
                }

                return x;
            }

            // Skips spaces, then compares the whole token at the cursor and moves past it; returns
            // false without moving if the token would run past the end.
            boolean eatToken(final String stringToEat) {
                while (current == ' ') {
                    nextChar();
                }

                final int length = stringToEat.length();
                final int end = pos + length;
                if (end > str.length()) {
                    return false;
                }

                if (str.subSequence(pos, pos + length).equals(stringToEat)) {
                    advance(length);
                    return true;
                }

                return false;
            }

            // Even a failed call leaves the cursor on the next non-space char, and later substring
            // offsets rely on that.
            boolean eatChar(final int charToEat) {
                while (current == ' ') {
                    nextChar();
                }

                if (current == charToEat) {
                    nextChar();
                    return true;
                }

                return false;
            }

            // Jumps mod chars at once and reloads current, giving -1 past the end.
            void advance(final int mod) {
                current = (pos += mod) < str.length() ? str.charAt(pos) : -1;
            }

            void nextChar() {
                current = ++pos < str.length() ? str.charAt(pos) : -1;
            }

            /**
             * Grammar:
             * logical = additive | logical `&&` logical | logical `||` logical
             * | logical (`==` | `!=` | `>=` | `>` | `<=` | `<`) additive | logical `contains` additive
             * additive = multiplicative | additive `+` multiplicative | additive `-` multiplicative
             * multiplicative = primary | multiplicative `*` primary | multiplicative `/` primary
             * primary = `+` primary | `-` primary | `(` logical `)` | `[` list `]` | quoted string
             * | null | true | false | `!` logical | number | functionName primary | variableName
             * | `%`placeholder`%` | primary `^` primary
             */
            Expression parseLogical() {
                // Comparisons take an additive right side, so "a == b == c" chains left to right,
                // while && and || recurse into parseLogical and group to the right: "a || b && c"
                // becomes a || (b && c). Operands are cast at eval time, so && and || need
                // Booleans and comparisons need Doubles, otherwise a ClassCastException is thrown.
                Expression x = parseAdditive();
                for (; ; ) {
                    // Java's && short-circuits, so b is never evaluated when a is false.
                    if (eatToken("&&")) {
                        final Expression a = x, b = parseLogical();
                        x = (player, v) -> (boolean) a.eval(player, v) && (boolean) b.eval(player, v);
                    } else if (eatToken("||")) {
                        final Expression a = x, b = parseLogical();
                        x = (player, v) -> (boolean) a.eval(player, v) || (boolean) b.eval(player, v);
                    } else if (eatToken("==")) {
                        final Expression a = x, b = parseAdditive();
                        x = (player, v) -> Objects.equals(a.eval(player, v), b.eval(player, v));
                    } else if (eatToken("!=")) {
                        final Expression a = x, b = parseAdditive();
                        x = (player, v) -> !Objects.equals(a.eval(player, v), b.eval(player, v));
                    } else if (eatToken(">=")) {
                        final Expression a = x, b = parseAdditive();
                        x = (player, v) -> (double) a.eval(player, v) >= (double) b.eval(player, v);
                    } else if (eatChar('>')) {
                        final Expression a = x, b = parseAdditive();
                        x = (player, v) -> (double) a.eval(player, v) > (double) b.eval(player, v);
                    } else if (eatToken("<=")) {
                        final Expression a = x, b = parseAdditive();
                        x = (player, v) -> (double) a.eval(player, v) <= (double) b.eval(player, v);
                    } else if (eatChar('<')) {
                        final Expression a = x, b = parseAdditive();
                        x = (player, v) -> (double) a.eval(player, v) < (double) b.eval(player, v);
                    } else if (eatToken("contains")) {
                        final Expression a = x, b = parseAdditive();
                        if (a instanceof ListExpression) {
                            x = (player, v) -> {
                                Object o_b = b.eval(player, v);
                                // A collection on the right must be wholly present, e.g. [1,2,3]
                                // contains [1,3] is true; any other value is tested as a single
                                // element.
                                return o_b instanceof Collection
                                        ? ((Collection<?>) a.eval(player, v)).containsAll((Collection<?>) o_b)
                                        : ((Collection<?>) a.eval(player, v)).contains(o_b);
                            };
                        } else {
                            x = (player, v) -> ((String) a.eval(player, v)).contains((String) b.eval(player, v));
                        }
                    } else {
                        return x;
                    }
                }
            }

            // Left-associative: "10 - 4 - 3" builds (10 - 4) - 3 = 3.0.
            Expression parseAdditive() {
                Expression x = parseMultiplicative();
                for (; ; ) {
                    if (eatChar('+')) {
                        final Expression a = x, b = parseMultiplicative();
                        x = (player, v) -> (double) a.eval(player, v) + (double) b.eval(player, v);
                    } else if (eatChar('-')) {
                        final Expression a = x, b = parseMultiplicative();
                        x = (player, v) -> (double) a.eval(player, v) - (double) b.eval(player, v);
                    } else {
                        return x;
                    }
                }
            }

            // Unary signs recurse before anything else, so "--2" yields 2.0 and "+x" is x
            // unchanged.
            Expression parsePrimary() {
                if (eatChar('+')) {
                    return parsePrimary();
                }

                if (eatChar('-')) {
                    final Expression b = parsePrimary();
                    // The operand must evaluate to a Double, since it is cast before multiplying
                    // by -1.
                    return (player, v) -> (double) -1 * (double) b.eval(player, v);
                }

                // The failed eatChar calls above have already skipped spaces, so startPos marks
                // the first char of the number, name or opening quote that substring reads back.
                final int startPos = this.pos;
                final Expression x;
                if (eatChar('(')) { // parentheses
                    x = parseLogical();
                    eatChar(')');
                } else if (eatChar('[')) { //list
                    // inList lets parsePrimary accept ',' as a separator only while a bracketed
                    // list is being read, and it is cleared once that list ends.
                    inList = true;
                    x = parseArguments();
                    inList = false;

                    eatChar(']');
                } else if (eatChar(',')) { //list
                    if (!inList) {
                        throw new IllegalArgumentException("Got list separator. Expected list.");
                    }

                    x = parseLogical();
                } else if (eatChar('"')) { //quoted string
                    x = parseQuoted(startPos);
                } else if (eatToken("null")) {
                    x = (player, v) -> null;
                } else if (eatToken("true")) {
                    x = (player, v) -> true;
                } else if (eatToken("false")) {
                    x = (player, v) -> false;
                } else if (eatChar('!')) {
                    // '!' negates everything parseLogical reads to its right, so "!a && b"
                    // evaluates as !(a && b).
                    final Expression a = parseLogical();
                    x = (player, v) -> !(boolean) a.eval(player, v);
                } else if ((current >= '0' && current <= '9') || current == '.') {
                    while ((current >= '0' && current <= '9') || current == '.') {
                        nextChar();
                    }

                    final double xx = Double.parseDouble(str.substring(startPos, pos));
                    x = (player, v) -> xx;
                } else if (isVariableChar(current)) {
                    // Letters, '_' and '%' form one name, so "%player_level%" is read whole;
                    // digits cannot appear in a name.
                    while (isVariableChar(current)) {
                        nextChar();
                    }

                    final String func = str.substring(startPos, pos);
                    // A math function takes the following primary as its argument, so "sqrt 16"
                    // and "sqrt(16)" both give 4.0; the name must match the map key exactly.
                    if (MathFunctions.functions.containsKey(func)) {
                        final DoubleUnaryOperator f = MathFunctions.functions.get(func);
                        final Expression arg = parsePrimary();
                        x = (player, v) -> f.applyAsDouble((double) arg.eval(player, v));
                    } else if (func.equalsIgnoreCase("haspermission")) {
                        final Expression arg = parsePrimary();
                        x = (player, v) -> {
                            final Object o = arg.eval(player, v);
                            return MathFunctions.permissionChecker.hasPermission(v, o instanceof List ? (List) o : Collections.singletonList(o));
                        };
                    } else if (func.equalsIgnoreCase("tolowercase")) {
                        // A literal list's result is re-tagged as ListExpression so that contains
                        // still treats it as a collection; elements must be Strings and are
                        // lowered in place in the fresh list parseArguments builds per evaluation.
                        Expression expression = parsePrimary();
                        if (expression instanceof ListExpression) {
                            x = (ListExpression) (player, v) -> {
                                List<String> res = (List<String>) expression.eval(player, v);
                                for (int i = 0; i < res.size(); i++) {
                                    res.set(i, TextUtil.toLower(res.get(i)));
                                }

                                return res;
                            };
                        } else {
                            // Any other value is lowered through toString, so a null result throws
                            // NullPointerException.
                            x = (player, v) -> TextUtil.toLower(expression.eval(player, v).toString());
                        }
                    } else {
                        // Names are resolved on each eval, not at parse time: %...% names through
                        // the placeholder parser for the given player, and others from the
                        // variable map, where a missing key yields null.
                        x = (player, v) -> {
                            final Object o;
                            if (func.startsWith("%") && func.endsWith("%")) {
                                o = CorePlugin.getInstance().getPlaceholderParser().resolve(player, func);
                            } else {
                                o = v.get(func);
                            }

                            return normalizeNumber(o);
                        };
                    }
                } else {
                    throw new RuntimeException("Unexpected: " + (char) current + " Rest: " + str.substring(pos));
                }

                // The exponent is itself a primary that may carry '^', so powers group to the
                // right: "2^3^2" is 2^9 = 512.0.
                if (eatChar('^')) { // power
                    // Binds tighter than a sign before the base, so "-2^2" yields -4.0.
                    final Expression a = x, b = parsePrimary();
                    return (player, v) -> Math.pow((double) a.eval(player, v), (double) b.eval(player, v));
                }

                return x;
            }

            ListExpression parseArguments() {
                // Elements follow one another while a ',' comes next; parsePrimary consumes each
                // separator in list mode.
                final List<Expression> expressions = new ArrayList<>();
                expressions.add(parseLogical());
                // Any spaces before a ',' were already skipped by the failed operator checks, so
                // testing current directly is enough.
                while (current == ',') {
                    expressions.add(parseLogical());
                }

                // Each evaluation builds a new list in element order, so callers such as
                // tolowercase can change it without affecting later results.
                return (player, v) -> {
                    final List<Object> res = new ArrayList<>();
                    expressions.forEach(e -> res.add(e.eval(player, v)));
                    return res;
                };
            }

            // Left-associative like parseAdditive: "8 / 2 * 4" is (8 / 2) * 4 = 16.0, and division
            // by zero follows double rules, giving Infinity or NaN.
            Expression parseMultiplicative() {
                Expression x = parsePrimary();
                for (; ; ) {
                    if (eatChar('*')) {
                        final Expression a = x, b = parsePrimary();
                        x = (player, v) -> (double) a.eval(player, v) * (double) b.eval(player, v);
                    } else if (eatChar('/')) {
                        final Expression a = x, b = parsePrimary();
                        x = (player, v) -> (double) a.eval(player, v) / (double) b.eval(player, v);
                    } else {
                        return x;
                    }
                }
            }

            // startPos is the opening quote, and the text up to the next quote becomes a constant
            // String, so a quote cannot appear inside. advance moves from just after the opening
            // quote to just after the closing one: for "ab" in quotes, startPos 0 and end 3 give
            // part ab and pos 4.
            private Expression parseQuoted(int startPos) {
                final int end = str.indexOf('"', startPos + 1);
                if (end == -1) {
                    throw new IllegalArgumentException("Expression contains opening \" but is missing closing \".");
                }

                final String part = str.substring(startPos + 1, end);
                Expression x = (player, v) -> part;

                advance(end - startPos);
                return x;
            }
        }.parseAll();
    }

    static boolean isVariableChar(final int ch) {
        return ch != ',' && ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '_' || ch == '%');
    }

    /**
     * Evaluates against the player, used for placeholders, and the variable map; depending on the
     * node the result is a Boolean, Double, String, List or null.
     */
    Object eval(Player player, Map<String, Object> variables);

    /**
     * Marker subtype that lets the parser recognise literal lists at parse time; it adds no
     * methods.
     */
    @FunctionalInterface
    interface ListExpression extends Expression {
    }

    /**
     * Only Integer is widened to Double, e.g. 3 becomes 3.0, so the double casts in arithmetic and
     * comparison accept it; every other value, null included, passes through unchanged.
     */
    static Object normalizeNumber(Object o) {
        return o instanceof Integer ? ((Integer) o).doubleValue() : o;
    }

}
