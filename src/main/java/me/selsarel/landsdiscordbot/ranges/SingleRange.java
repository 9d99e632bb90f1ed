/*
 * Every query compares against the one stored slot, and size is 1 whatever that slot is. adjust
 * returns a new range and leaves this one unchanged.
 */
package me.selsarel.landsdiscordbot.ranges;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * A range holding exactly one slot.
 */
public class SingleRange implements IntRange {
    private final int slot;

    public SingleRange(int slot) {
        this.slot = slot;
    }

    @Override
    public boolean contains(int value) {
        return value == slot;
    }

    /**
     * Example: slot 50 in a 54-slot inventory, moved by +10, gives 60 and is clamped to 53; moved
     * by -60, it gives -10 and is clamped to 0.
     */
    @Override
    public IntRange adjust(int size, int modify) {
        // The moved slot is kept inside the inventory: 0 .. size - 1.
        return new SingleRange(Math.max(0, Math.min(size - 1, slot + modify)));
    }

    @Override
    public boolean allMatch(@NotNull Predicate<Integer> predicate) {
        return predicate.test(slot);
    }

    @Override
    public int indexOf(int value) {
        return value == slot ? 0 : -1;
    }

    @Override
    public int size() {
        return 1;
    }

    /**
     * Only the upper bound is checked, so a negative slot also fits.
     */
    @Override
    public boolean fitsWithin(int bounds) {
        return slot < bounds;
    }
}
