/*
 * Abstract test that decides whether a single value of type T matches.
 */
package me.selsarel.landsdiscordbot.core.levels.event;

public abstract class EventPredicate<T> {

    public abstract boolean test(final T t);
}
