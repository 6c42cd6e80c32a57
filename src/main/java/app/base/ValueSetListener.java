package app.base;

public interface ValueSetListener<T> {
    /**
     * position is the tapped row; item is the value shown in it.
     */
    public void onRowClicked(int position,T item);

}
