/*
 * Converts a whole list of T into a list of V.
 */
package app.mapper;

import java.util.List;

public interface Mapper<T,V> {
    public List<V> convertAll(List<T> old);
}
