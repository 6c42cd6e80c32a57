/*
 * Mutable paging window whose offset and limit are both zero on a new instance, so its toString
 * gives "AxPage{offset=0, limit=0}".
 */
package app.search.paging;

public class PageInfo {
    public int offset;
    public int limit;

    public PageInfo() {
    }

    @Override
    public String toString() {
        return "AxPage{" +
                "offset=" + offset +
                ", limit=" + limit +
                '}';
    }
}
