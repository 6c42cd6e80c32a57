package app.base;

public interface PositionListener {

    /**
     * Reports a tap on the cell at cellPosition in the row at rowPosition.
     */
    public void onCellClicked(int cellPosition, int rowPosition);
}
