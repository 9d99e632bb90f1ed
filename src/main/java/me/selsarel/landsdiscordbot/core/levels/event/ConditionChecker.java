/*
 * Evaluates a parsed Expression for a player and a variable map, and returns the Boolean result as
 * the outcome of a condition.
 */
package me.selsarel.landsdiscordbot.core.levels.event;

import java.util.Map;

import me.selsarel.landsdiscordbot.events.CollectDataEvent;
import me.selsarel.landsdiscordbot.core.levels.expression.Expression;

import org.bukkit.entity.Player;

public class ConditionChecker {

    protected final Expression expression;

    public ConditionChecker(Expression expression) {
        this.expression = expression;
    }

    public final boolean check(CollectDataEvent event, Player player, Map<String, Object> variables) {
        Object o = expression.eval(player, variables);
        // Any result that is not a Boolean, null included, throws a RuntimeException naming the
        // event's class, so the faulty levels.yml entry can be found.
        if (!(o instanceof Boolean)) {
            throw new RuntimeException("[Events] Invalid condition for event. Must return a boolean (true or false). Please adjust your levels.yml. Event: " + event.getClass().getSimpleName());
        }

        return (boolean) o;
    }

}
