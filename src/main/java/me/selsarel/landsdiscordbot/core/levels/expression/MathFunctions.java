/*
 * Holds the shared PermissionChecker and the registry of one-argument math functions that
 * Expression.parsePrimary looks up by exact name.
 */
package me.selsarel.landsdiscordbot.core.levels.expression;

import java.util.HashMap;
import java.util.Map;
import java.util.function.DoubleUnaryOperator;

import me.selsarel.landsdiscordbot.core.expression.function.builtin.PermissionChecker;

public class MathFunctions {
    public static final PermissionChecker permissionChecker = new PermissionChecker();
    static final Map<String, DoubleUnaryOperator> functions = new HashMap<>();

    static {
        functions.put("sqrt", Math::sqrt);
        // Trigonometric inputs are degrees converted with toRadians, so "sin 90" and "cos 0" both
        // give 1.0.
        functions.put("sin", (x) -> Math.sin(Math.toRadians(x)));
        functions.put("cos", (x) -> Math.cos(Math.toRadians(x)));
        functions.put("tan", (x) -> Math.tan(Math.toRadians(x)));
    }
}
