package app.base;

public interface DataChangedListener {
    /**
     * Reports the search text typed in a row, with its group index, position and list name.
     */
    public void onSearchTextChanged(int groupIndex, int position, String text, String listName);

}
