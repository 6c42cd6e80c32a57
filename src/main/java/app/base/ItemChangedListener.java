package app.base;

import com.cysavex.Models.KeyValuePair;

public interface ItemChangedListener {
    /**
     * Receives the position and the key-value pair of the picked action.
     */
    public void onActionPicked(int position, KeyValuePair action);

}
