package app.base;

public interface PositionListener {

    /**
     * Reports a move from one position to another.
     */
    public void onPositionChanged(int from, int to);
}
