// Stand-in for the land-claim plug-in's API (me.selsarel.lands.api.sorting.Sorting): one ranking of lands or nations (e.g. by members), computed on demand.
package me.selsarel.lands.api.sorting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import me.selsarel.lands.api.memberholder.MemberHolder;

public class Sorting<T extends MemberHolder> {
    private final String id;
    private final String displayName;
    private final String emoji;
    private final Supplier<Collection<T>> source;
    private final ToDoubleFunction<T> value;

    public Sorting(String id, String displayName, String emoji, Supplier<Collection<T>> source, ToDoubleFunction<T> value) {
        this.id = id;
        this.displayName = displayName;
        this.emoji = emoji;
        this.source = source;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmoji() {
        return emoji;
    }

    public double getValue(T holder) {
        return value.applyAsDouble(holder);
    }

    /** Highest value first; equal values by name. */
    public List<T> get() {
        List<T> list = new ArrayList<>(source.get());
        list.sort(Comparator.comparingDouble(value).reversed().thenComparing(MemberHolder::getName, String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    /** The leaderboard line for a place (1 = first), as shown on holograms. */
    public String handleParseHologramLine(int place) {
        List<T> list = get();
        if (place < 1 || place > list.size()) {
            return "§7#" + place + " §8-";
        }
        T holder = list.get(place - 1);
        double v = getValue(holder);
        String text = v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
        return "§e#" + place + " §f" + holder.getName() + " §7- §a" + text + " " + displayName.toLowerCase(Locale.ROOT);
    }
}
