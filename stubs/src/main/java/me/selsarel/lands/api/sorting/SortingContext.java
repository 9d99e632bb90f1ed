// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.sorting.SortingContext): the rankings offered for lands or for nations.
package me.selsarel.lands.api.sorting;

import java.util.List;

import me.selsarel.lands.api.memberholder.MemberHolder;
import org.jetbrains.annotations.Nullable;

public class SortingContext<T extends MemberHolder> {
    private final String id;
    private final List<Sorting<T>> sortings;

    public SortingContext(String id, List<Sorting<T>> sortings) {
        this.id = id;
        this.sortings = List.copyOf(sortings);
    }

    public List<Sorting<T>> getSortings() {
        return sortings;
    }

    /** The sorting after the given one (wrapping round); the first one for null. */
    public Sorting<T> getNext(@Nullable Sorting<?> current) {
        int i = current == null ? -1 : sortings.indexOf(current);
        return sortings.get((i + 1) % sortings.size());
    }
}
