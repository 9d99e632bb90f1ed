/*
 * Each method hands the work to the parts in list order. contains needs any part to hold the slot,
 * while allMatch and fitsWithin need every part to pass. indexOf shifts a part's index by the
 * sizes of the parts before it. adjust never changes this range and returns a new composite of
 * moved parts.
 */
package me.selsarel.landsdiscordbot.ranges;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Several ranges joined in the given order. The index of a slot counts the slots of every earlier
 * part first; a slot listed in two parts is found in the first one.
 */
public class CompositeRange implements IntRange {
    private final List<IntRange> ranges;

    public CompositeRange(@NotNull List<IntRange> ranges) {
        // The list is copied, so later changes to the caller's list do not reach this range, but
        // the part objects themselves are shared.
        this.ranges = new ArrayList<>(ranges);
    }

    @Override
    public boolean contains(int value) {
        for (IntRange range : ranges) {
            if (range.contains(value)) {
                return true;
            }
        }

        // An empty composite contains nothing.
        return false;
    }

    @Override
    public IntRange adjust(int size, int modify) {
        // Each part is moved and clamped on its own, so parts may come to overlap after clamping.
        List<IntRange> adjusted = new ArrayList<>(ranges.size());

        for (IntRange range : ranges) {
            adjusted.add(range.adjust(size, modify));
        }

        return new CompositeRange(adjusted);
    }

    @Override
    public boolean allMatch(@NotNull Predicate<Integer> predicate) {
        for (IntRange range : ranges) {
            if (!range.allMatch(predicate)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int indexOf(int value) {
        int offset = 0;

        // Example: with parts 0..2 and the single slot 7, indexOf(7) finds -1 in the first part,
        // adds its size 3 to the offset, then gets 0 from the second part and returns 3.
        for (IntRange range : ranges) {
            int index = range.indexOf(value);

            if (index != -1) {
                return offset + index;
            }

            offset += range.size();
        }

        return -1;
    }

    @Override
    public int size() {
        // Overlapping slots are counted once per part that holds them.
        int size = 0;

        for (IntRange range : ranges) {
            size += range.size();
        }

        return size;
    }

    @Override
    public boolean fitsWithin(int bounds) {
        for (IntRange range : ranges) {
            if (!range.fitsWithin(bounds)) {
                return false;
            }
        }

        // With no parts this is true.
        return true;
    }
}
