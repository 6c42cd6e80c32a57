package app.util2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Static helpers for converting and filtering collections.
 */
public class ListUtils {

    /**
     * The copy takes the set's iteration order; it is unspecified for a HashSet.
     */
    public static <T> ArrayList<T> toArrayList(Set<T> keys) {
        return new ArrayList<>(keys);
    }

    /**
     * Matches a list instance with a matcher
     *
     * @param items    list of items
     * @param callback filter
     * @param <I>      item class
     * @return list
     */
    public static <I> List<I> filter(List<I> items, ItemFilter<I> callback) {
        // A new list is always returned, so the caller can change it without touching the input.
        List<I> filtered = new ArrayList<>();
        // A null input yields an empty list instead of an exception.
        if (items != null) {
            for (I item : items) {
                if (callback.test(item)) {
                    filtered.add(item);
                }
            }
        }
        return filtered;
    }

}
