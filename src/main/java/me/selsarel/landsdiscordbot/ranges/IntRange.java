package me.selsarel.landsdiscordbot.ranges;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * An ordered set of inventory slots. Slots are 0-based; the position of a slot inside the range is
 * its index, counted in iteration order.
 */
public interface IntRange {

    /**
     * This checks membership only; the order of slots does not matter here.
     */
    boolean contains(int value);

    /**
     * Returns a new range with every slot moved by modify, kept inside an inventory of the given
     * size. This range is left unchanged.
     */
    IntRange adjust(int size, int modify);

    /**
     * Visits the slots in order and stops at the first one the predicate rejects.
     *
     * @return true when the predicate accepted every slot
     */
    boolean allMatch(@NotNull Predicate<Integer> predicate);

    /**
     * @return the position of the slot inside this range, or -1 when the slot is not part of it
     */
    int indexOf(int value);

    /**
     * This is the slot count; indexOf returns positions below it.
     */
    int size();

    /**
     * @return true when every slot is below bounds, so the range fits an inventory of that size
     */
    boolean fitsWithin(int bounds);

    /**
     * @return true for at most one slot: a range without slots (an unbound item, which is put into
     * one slot by code) counts as single too
     */
    default boolean isSingleSlot() {
        // Example: IntervalRange(5, 3) has size -1 and counts as single too.
        return size() <= 1;
    }
}
