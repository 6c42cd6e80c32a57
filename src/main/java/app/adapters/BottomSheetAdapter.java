/*
 * Base RecyclerView adapter for bottom-sheet lists whose rows use BottomSheetTitleHolder;
 * createItemView inflates the layout id from getItemLayoutId against the parent without attaching
 * it, leaving attachment to RecyclerView.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

public abstract class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetTitleHolder> {

    public BottomSheetAdapter(Context context, List<KeyValuePair> items) {
        List<KeyValuePair> d = new ArrayList<>();
    }

    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
    }

    public int getItemLayoutId() {
        throw null;
    }
}
