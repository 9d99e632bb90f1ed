/*
 * Parses expression strings with Expression.parse and evaluates them against a variable map,
 * checking precedence, associativity, comparisons, string and list operators, and the refusal of
 * malformed input.
 */
package me.selsarel.landsdiscordbot.core.levels.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExpressionTest {

    /**
     * The first eval argument is null, so none of these expressions may need it.
     */
    private static Object eval(String expression, Map<String, Object> variables) {
        return Expression.parse(expression).eval(null, variables);
    }

    private static Object eval(String expression) {
        return eval(expression, Map.of());
    }

    @Test
    void arithmeticPrecedence() {
        assertEquals(14.0, eval("2 + 3 * 4"));
        assertEquals(20.0, eval("(2 + 3) * 4"));
        // Subtraction groups left: (10 - 2) - 3 is 5, where 10 - (2 - 3) would be 11.
        assertEquals(5.0, eval("10 - 2 - 3"));
        assertEquals(2.0, eval("12 / 3 / 2"));
        assertEquals(3.0, eval("-2 + 5"));
        // sqrt binds before +: sqrt(16) + 1 is 5, not sqrt(17).
        assertEquals(5.0, eval("sqrt 16 + 1"));
        assertEquals(1.0, (double) eval("sin 90"), 1e-9);
        // ^ binds before *: 2 ^ 3 is 8, times 3 is 24, plus 1 is 25.
        assertEquals(25.0, eval("1 + 3 * 2 ^ 3"));
        // Power binds before unary minus: -(2 ^ 2) gives -4, not 4.
        assertEquals(-4.0, eval("-2^2"));
    }

    @Test
    void comparisonsLogicStringsAndLists() {
        Map<String, Object> vars = new HashMap<>();
        vars.put("level", 5);
        vars.put("name", "Bob");
        assertEquals(true, eval("level >= 5 && level < 6", vars));
        // != on strings is case-sensitive, so Bob differs from bob.
        assertEquals(true, eval("level == 5 && name != \"bob\"", vars));
        assertEquals(false, eval("level > 5 || level <= 4", vars));
        // An unknown variable evaluates to null.
        assertEquals(true, eval("missing == null", vars));
        assertEquals(true, eval("!false", vars));
        assertEquals(true, eval("tolowercase name == \"bob\"", vars));
        assertEquals(true, eval("name contains \"o\"", vars));
        assertEquals(true, eval("[1, 2, 3] contains 2"));
        assertEquals(false, eval("[1, 2] contains [2, 3]"));
        // tolowercase applies to each list element, and contains ignores order.
        assertEquals(true, eval("tolowercase [\"A\", \"B\"] contains [\"b\", \"a\"]"));
        assertEquals(List.of(1.0, "x"), eval("[1, \"x\"]"));
    }

    @Test
    void malformedExpressionsAreRefused() {
        assertThrows(RuntimeException.class, () -> Expression.parse("1 2"));
        assertThrows(RuntimeException.class, () -> Expression.parse("2 * )"));
        assertThrows(IllegalArgumentException.class, () -> Expression.parse("\"open"));
        assertThrows(IllegalArgumentException.class, () -> Expression.parse("2 * , 3"));
    }
}
