/*
 * Predicate used by ListUtils.filter; items for which test returns true are kept.
 */
package app.util2;

@FunctionalInterface
public interface ItemFilter<I> {
    boolean test(I item);
}
