/*
 * Renders asset form rows for a RecyclerView, using the list, group name and filter items held by
 * AssetListAdapter. onCreateViewHolder makes view type 2 a load-more row and view type 1 an
 * AssetFormViewHolder, and both send row clicks to the adapter itself. Each holder's bind stores
 * the Trip, fills text and thumbnail, fits up to two inline action buttons against the screen
 * width with an overflow popup for the rest, and sets a status badge. Button, popup, long-press
 * and download callbacks pass the bound Trip to the AssetActionListener given through setListener.
 */
package app.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Models.FormItem;
import com.cysavex.Models.ResponseData;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.model.Trip;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.image.ImageLoader;

import java.util.List;

public class AssetFormAdapter extends AssetListAdapter {
    /**
     * View type for form rows; the load-more row uses the literal 2 below.
     */
    private static final int ITEM_FORM_OBJECTS_WITHOUT_DOWNLOAD = 1;

    public AssetFormAdapter(List<Trip> items, String groupName, FormItem searchItem, FormItem dateItem) {
        super(items, groupName, searchItem, dateItem);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 or 2 leaves both variables null, so a null holder is
        // returned.
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        // view type 2 is the "load more" row
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_load_more, null);
            view.setOnClickListener(this);
            viewHolder = new ChoiceListAdapter.LoadMoreViewHolder(view);
        } else if (viewType == ITEM_FORM_OBJECTS_WITHOUT_DOWNLOAD) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_asset_form_objects_without_download, null);
            view.setOnClickListener(this);
            viewHolder = new AssetFormAdapter.AssetFormViewHolder(view, groupName);
        }

        return viewHolder;
    }

    static class AssetFormViewHolder extends AssetViewHolder {


        /**
         * The action buttons and popup menu call it directly, so it must be set before the row can
         * be tapped; the download and long-click callbacks skip it while null.
         */
        private AssetActionListener listener;
        private TextView titleView;
        private View rootView;
        private ImageView imageView;
        private TextView subtitleView;
        private Button action1Button;
        private Button action2Button;
        private Button moreActionsButton;
        private LinearLayout trackingOptionLayout;
        private Button viewAssetButton;
        private Button assetTypeButton;
        private FrameLayout imageFrame;
        /**
         * Set by bind and read by every handler, so handlers act on whichever Trip this recycled
         * holder was last bound to.
         */
        private Trip item;
        /**
         * True only for holders built with a group name other than "T"; renderActionButtons uses
         * it to re-show the tracking layout after a row with no actions hid it.
         */
        private boolean trackingShown;

        public AssetFormViewHolder(View view, String groupName) {
            super(view);
            rootView = view;
            imageView = view.findViewById(com.cysavex.R.id.image);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                enableClipToOutline();
            }
            titleView = rootView.findViewById(com.cysavex.R.id.title);
            subtitleView = rootView.findViewById(com.cysavex.R.id.subtitle);
            action1Button = rootView.findViewById(com.cysavex.R.id.action1);
            action2Button = rootView.findViewById(com.cysavex.R.id.action2);
            moreActionsButton = rootView.findViewById(com.cysavex.R.id.moreActions);
            trackingOptionLayout=rootView.findViewById(com.cysavex.R.id.tracking_option);
            viewAssetButton=rootView.findViewById(com.cysavex.R.id.view_asset);
            assetTypeButton=rootView.findViewById(com.cysavex.R.id.asset_object_type);
            imageFrame=rootView.findViewById(com.cysavex.R.id.image1);
            // groupName must be non-null because equals is called on it. For "T" only the view
            // button gets this holder as click listener; otherwise only the three action buttons
            // do.
            if (groupName.equals("T")) {
                trackingOptionLayout.setVisibility(View.GONE);
                viewAssetButton.setOnClickListener(this);
            }
            else
            {
                trackingOptionLayout.setVisibility(View.VISIBLE);
                trackingShown = true;
                action1Button.setOnClickListener(this);
                action2Button.setOnClickListener(this);
                moreActionsButton.setOnClickListener(this);
            }
            view.setOnLongClickListener(this);
        }

        /**
         * Needs at least one action; action1 is shown only when the list had one at the last bind.
         */
        private void performFirstAction() {
            ResponseData data = item.getActions().get(0);
            listener.onActionSelected(item, data);

        }

        /**
         * Index 1 exists whenever action2 was shown, since it is shown only for lists of two or
         * more.
         */
        private void performSecondAction() {
            ResponseData data = item.getActions().get(1);
            listener.onActionSelected(item, data);

        }

        /**
         * Lists every action, including any already shown inline, with only its name as the menu
         * title; onMenuItemClick maps the title back to the action.
         */
        private void performMoreActions() {
            PopupMenu popup = new PopupMenu(rootView.getContext(), moreActionsButton);


            for (int i = 0; i < item.getActions().size(); i++) {
                ResponseData data = item.getActions().get(i);
                popup.getMenu().add(data.getItemName());

            }
            popup.show();

            popup.setOnMenuItemClickListener(this);
        }

        /**
         * Decides from text widths which of the first two actions fit inline and whether the
         * overflow button is needed; everything comes from item, so bind sets it first.
         */
        private void renderActionButtons() {
            boolean firstOverflow = false;
            boolean secondOverflow = false;

            List<ResponseData> segments = item.getActions();
            if (segments.size() == 0) {
                action1Button.setVisibility(View.GONE);
                action2Button.setVisibility(View.GONE);
                moreActionsButton.setVisibility(View.GONE);
                trackingOptionLayout.setVisibility(View.GONE);
            } else {
                // Restores the layout that a previous empty row may have hidden, but never for "T"
                // holders.
                if (trackingShown) {
                    trackingOptionLayout.setVisibility(View.VISIBLE);
                }
                DisplayMetrics metrics = new DisplayMetrics();
                // This call fills metrics from the default display, so it must run before
                // metrics.density is read below.
                int displayWidth = getScreenWidth(metrics);

                final float scale = metrics.density;
                float buffer = 50f;
                // Subtracts a fixed 242 dp plus 50 px from the display width; 1080 px at density
                // 3.0 leaves 1080 - 726 - 50 = 304 px for button text.
                float actualWidth = (displayWidth
                        - 102 * scale
                        - 90 * scale
                        - 30 * scale
                        - 20 * scale) - buffer;

                float firstButtonWidth = 0;
                if (segments.size() >= 1) {
                    ResponseData data = segments.get(0);
                    firstButtonWidth = measureTextWidth(data.getItemName(), metrics);
                    // Only the text width is compared, without button padding; a first name
                    // measuring 180 px fits in 304 px.
                    if (actualWidth > firstButtonWidth) {
                        action1Button.setVisibility(View.VISIBLE);
                        action1Button.setText(data.getItemName());
                        moreActionsButton.setVisibility(View.GONE);
                    } else {
                        firstOverflow = true;
                        action1Button.setVisibility(View.GONE);
                    }
                } else {
                    action1Button.setVisibility(View.GONE);
                }

                if (segments.size() >= 2) {
                    ResponseData data = segments.get(1);
                    float secondButtonWidth = measureTextWidth(data.getItemName(), metrics);
                    // The first width counts even when the first button overflowed; with 180 px
                    // and 150 px, 330 px exceeds 304 px, so action2 is hidden and reached only
                    // through the popup.
                    if (actualWidth > firstButtonWidth + secondButtonWidth) {
                        action2Button.setVisibility(View.VISIBLE);
                        action2Button.setText(data.getItemName());
                        moreActionsButton.setVisibility(View.GONE);
                    } else {
                        secondOverflow = true;
                        action2Button.setVisibility(View.GONE);
                    }
                } else {
                    action2Button.setVisibility(View.GONE);
                }

                // This check overrides the GONE set in the branches above: the overflow button
                // shows when either name did not fit or there are more than two actions, as in the
                // example above.
                if (firstOverflow || secondOverflow || segments.size() > 2) {
                    moreActionsButton.setVisibility(View.VISIBLE);
                } else {
                    moreActionsButton.setVisibility(View.GONE);
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void enableClipToOutline() {
            imageView.setClipToOutline(true);
        }

        /**
         * Status must be non-null, since switching on a null String throws NullPointerException.
         * The badge is made visible first because a recycled holder may still be hidden by an
         * earlier unknown status.
         */
        private void updateStatusIcon() {

            assetTypeButton.setVisibility(View.VISIBLE);
            switch (item.getStatus()) {
                case "DRAFT":
                    assetTypeButton.setText("Draft");
                    assetTypeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_black,0,0,0);
                    assetTypeButton.setBackgroundResource(R.drawable.background_data_list_view_draft);
                    break;
                case "DONE":
                    assetTypeButton.setText("Done");
                    assetTypeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sync_data_list_view,0,0,0);
                    assetTypeButton.setBackgroundResource(R.drawable.background_data_list_view_synch);
                    break;
                case "SAVED":
                    assetTypeButton.setText("Saved");
                    assetTypeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_save_file_option,0,0,0);
                    assetTypeButton.setBackgroundResource(R.drawable.background_data_list_view_download);
                    break;
                default:
                    assetTypeButton.setVisibility(View.GONE);
                    break;
            }

        }

        /**
         * Uses a fresh Paint with the default typeface at 15 times density, e.g. 45 px at density
         * 3.0, independent of the button's own text settings.
         */
        private float measureTextWidth(String text, DisplayMetrics metrics) {
            Paint paint = new Paint();
            paint.setTextSize(15 * metrics.density);
            return paint.measureText(text);
        }

        /**
         * Fills the caller's metrics in place, which also gives the caller the density; the width
         * is the whole display, not the row.
         */
        private int getScreenWidth(DisplayMetrics metrics) {
            WindowManager wm = (WindowManager) Cysavex.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            return metrics.widthPixels;
        }

        @Override
        public void onCancel() {
            if (listener != null)
                listener.onAssetClicked(item);
        }

        @Override
        public void onRetry() {
            if (listener != null)
                listener.onDownloadRetry(item);
        }

        @Override
        public void onStartDownload() {
            if (listener != null)
                listener.onDownloadCompleted(item);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case com.cysavex.R.id.action1:
                    performFirstAction();
                    break;
                case com.cysavex.R.id.action2:
                    performSecondAction();
                    break;
                case com.cysavex.R.id.moreActions:
                    performMoreActions();
                    break;
                case R.id.view_asset:
                    // Unlike the other callbacks, this call does not check whether listener is
                    // null.
                    listener.onViewAssetClicked(item);
                default:
                    break;
            }
        }

        /**
         * Consumes the long press only when a listener is set and the Trip is active; returning
         * false leaves the event to other handlers.
         */
        @Override
        public boolean onLongClick(View view) {
            boolean consumed = false;
            if (listener != null) {
                if (item.isActive()) {
                    listener.onAssetLongClicked(item);
                    consumed = true;
                }
            }
            return consumed;
        }

        /**
         * Rebuilds the action by asking the Trip for id and level by name, so actions sharing a
         * name resolve to whatever getActionId returns for that name.
         */
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            String actionName = menuItem.getTitle().toString();
            long actionId = item.getActionId(actionName);
            int actionLevel = item.getActionLevel(actionName);
            ResponseData data = new ResponseData(actionId, actionName, actionLevel);
            listener.onActionSelected(item, data);
            // The listener has already been called; the click counts as handled only when the name
            // resolved to an id other than -1.
            return actionId !=-1;
        }

        @Override
        public void bind(Trip item) {

            this.item = item;

            // An empty title shows "Draft" for draft Trips; for any other status the title text is
            // left as it was.
            if (TextUtils.isEmpty(item.getTitle())) {
                if ("DRAFT".equals(item.getStatus())) {
                    titleView.setText("Draft");
                }
            } else {
                titleView.setText(item.getTitle());
            }

            subtitleView.setText(item.getSubtitle());
            itemView.setSelected(item.isSelected());

            // A blank thumbnail hides the whole frame; otherwise the path is appended to BASE_URL
            // and loaded with the default form icon as placeholder.
            if (CommonUtils.isBlank(item.getThumbnail())) {
                imageFrame.setVisibility(View.GONE);
            } else {
                imageFrame.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadUrlTransformed(AppHelpers.BASE_URL + item.getThumbnail(), R.drawable.ic_default_form, imageView,150);

            }
            renderActionButtons();

            updateStatusIcon();
        }

        @Override
        public void setListener(AssetListAdapter.AssetActionListener listener) {
            this.listener = listener;
        }
    }
}
