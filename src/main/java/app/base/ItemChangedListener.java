package app.base;

import com.cysavex.Models.KeyValuePair;

public interface ItemChangedListener {
    /**
     * Receives the position and the changed key-value pair.
     */
    public void onItemChanged(int mempPos, KeyValuePair keyValuePair);

}
