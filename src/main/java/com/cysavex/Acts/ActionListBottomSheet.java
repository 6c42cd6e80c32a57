/*
 * Bottom sheet that lists key/value actions under a header that describes one trip, and forwards
 * the tapped row to a registered listener. newInstance packs the items, a title and the trip into
 * the fragment arguments. setupView reads them back from the inflated root's arguments, builds the
 * adapter with this sheet as its row listener, and binds the header. Row clicks come in through
 * the ValueSetListener callback and are passed on to the ItemChangedListener given to setListener,
 * if one is set.
 */
package com.cysavex.Acts;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.KeyValuePair;
import com.cysavex.custom.BaseBottomSheetFragment;

import app.adapters.ActionBottomSheetAdapter;
import app.base.ItemChangedListener;
import app.base.ValueSetListener;
import app.model.Trip;
import app.util.AppHelpers;
import app.image.ImageLoader;

import java.util.ArrayList;

public class ActionListBottomSheet extends BaseBottomSheetFragment implements ValueSetListener<KeyValuePair> {
    private ActionBottomSheetAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ItemChangedListener listener;
    private ImageView assetImage;
    private TextView assetTitle;
    private TextView assetSubtitle;


    /**
     * Each value goes under a fixed key that setupView reads back, so a key changed here must also
     * change there. Both the list and the trip go in through putSerializable.
     */
    public static ActionListBottomSheet newInstance(ArrayList<KeyValuePair> items, String label, Trip form){
        ActionListBottomSheet fragment = new ActionListBottomSheet();
        Bundle args = new Bundle();
        args.putSerializable("com.cysavex.extras.ARG_ACTION_ITEM_LIST", items);
        args.putString("com.cysavex.extras.TITLE", label);
        args.putSerializable("com.cysavex.extras.ARG_ASSET_FORM_OBJECT", form);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The thumbnail path is appended to the base URL and handed to the image loader together with
     * the default form drawable. This needs the header views that setupView looks up first, so it
     * cannot be called before them.
     */
    private void bindAsset(Trip form){
        ImageLoader.getInstance().loadUrlInto(AppHelpers.BASE_URL+form.getThumbnail(), R.drawable.ic_default_form, assetImage);
        assetTitle.setText(form.getTitle());
        assetSubtitle.setText(form.getSubtitle());
    }

    @Override
    public void setupView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.RecyclerActForm);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar4);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        assetImage = (ImageView) rootView.findViewById(R.id.imageview_asset);
        assetTitle = (TextView) rootView.findViewById(R.id.textview_asset_title);
        assetSubtitle = (TextView) rootView.findViewById(R.id.textview_asset_subtitle);
        TextView assetTimestamp = (TextView) rootView.findViewById(R.id.textview_asset_timestamp);
        Bundle bundle = getArguments();
        // Without arguments the list gets no adapter and the header keeps its layout defaults.
        if(bundle!=null){
            String title = bundle.getString("com.cysavex.extras.TITLE", "");
            ArrayList<KeyValuePair> AddPeopleItems = (ArrayList<KeyValuePair>) bundle.getSerializable("com.cysavex.extras.ARG_ACTION_ITEM_LIST");

            adapter = new ActionBottomSheetAdapter(getContext(), AddPeopleItems);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
            // The trip is read back from the arguments and passed straight to bindAsset, which
            // dereferences it, so the trip argument is required whenever arguments exist.
            Trip activeForm =((Trip) bundle.getSerializable("com.cysavex.extras.ARG_ASSET_FORM_OBJECT"));
            bindAsset(activeForm);
        }
    }

    /**
     * A click is dropped when no listener has been set; otherwise the row value and item are
     * passed on unchanged.
     */
    @Override
    public void onRowClicked(int value, KeyValuePair item) {
        if(listener!=null)
            listener.onActionPicked(value, item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.bottom_sheet_action_list;
    }

    /**
     * The field is read at click time, so the listener can be set before or after the sheet is
     * shown.
     */
    public void setListener(ItemChangedListener listener) {
        this.listener = listener;
    }
}
