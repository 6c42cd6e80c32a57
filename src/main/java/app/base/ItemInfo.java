/*
 * Accessors for an item's name as a String and its id as a long.
 */
package app.base;

public interface ItemInfo {
    public String getItemName();

    public long getItemId();
}
