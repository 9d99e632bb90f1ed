package me.selsarel.landsdiscordbot.ranges;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * The first count slots: 0 .. count - 1. A count of 0 or less holds no slot.
 */
public class PrefixRange implements IntRange {
    private final int count;

    public PrefixRange(int count) {
        // A negative count becomes 0, so size never goes below 0.
        this.count = Math.max(0, count);
    }

    @Override
    public boolean contains(int value) {
        return value >= 0 && value < count;
    }

    @Override
    public IntRange adjust(int size, int modify) {
        // Moving the first slot away from 0 turns the prefix into a plain interval.
        if (count == 0) {
            // An empty prefix stays empty. Adjusting IntervalRange(0, -1) could clamp both ends
            // onto one slot and add a slot.
            return this;
        }

        // Example: count 9, size 54 and modify 9 give IntervalRange(9, 17).
        return new IntervalRange(0, count - 1).adjust(size, modify);
    }

    @Override
    public boolean allMatch(@NotNull Predicate<Integer> predicate) {
        for (int slot = 0; slot < count; slot++) {
            if (!predicate.test(slot)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int indexOf(int value) {
        return contains(value) ? value : -1;
    }

    @Override
    public int size() {
        return count;
    }

    @Override
    public boolean fitsWithin(int bounds) {
        // A count of 9 fits bounds 9, since the last slot is 8.
        return count <= bounds;
    }
}
