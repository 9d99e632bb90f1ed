package me.selsarel.landsdiscordbot.ranges;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * All slots from start to end, both included. Example: new IntervalRange(0, 8) is the first row of
 * a chest.
 */
public class IntervalRange implements IntRange {
    /**
     * start is not forced to be at most end. When end < start, no slot is contained and size is 0
     * or negative.
     */
    private final int start, end;

    public IntervalRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean contains(int value) {
        return value >= start && value <= end;
    }

    @Override
    public IntRange adjust(int size, int modify) {
        // Both ends are moved and then kept inside the inventory: 0 .. size - 1.
        int max = size - 1;
        // Example: size 27, start 20, end 26, modify 5 gives 25 and 26, so 7 slots shrink to 2.
        int newStart = Math.max(0, Math.min(max, start + modify));
        int newEnd = Math.max(0, Math.min(max, end + modify));
        return new IntervalRange(newStart, newEnd);
    }

    @Override
    public boolean allMatch(@NotNull Predicate<Integer> predicate) {
        for (int slot = start; slot <= end; slot++) {
            if (!predicate.test(slot)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int indexOf(int value) {
        // The index counts from start: in 9..17, slot 12 has index 3.
        return contains(value) ? value - start : -1;
    }

    @Override
    public int size() {
        return end - start + 1;
    }

    @Override
    public boolean fitsWithin(int bounds) {
        // Only end is compared with bounds.
        return end < bounds;
    }
}
