/*
 * Shows a list of trips as rows in a RecyclerView, with an optional placeholder row for a draft at
 * the end. The adapter owns the list; a null entry stands for the draft and is drawn with the
 * load-more layout, while every other entry gets an AssetViewHolder. Each holder fills its row
 * from one Trip on bind: title, thumbnail, download overlay, error note, action buttons, status
 * icon and sync spinner. Clicks inside a row go to the AssetActionListener, and clicks on a whole
 * row go to the item click listener.
 */
package app.adapters;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.FormSettings;
import com.cysavex.Models.ResponseData;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.Utilities.downloader.FileGroupExistanceChecking.ListItemFileDownloadOverlay;

import app.image.ImageLoader;
import app.logging.Logger;
import app.model.Trip;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.ProgressIndicator;

import java.util.List;

/**
 * The adapter is also the click listener for every row it inflates, so it can forward row clicks
 * to itemClickListener.
 */
public class AssetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
{
    /**
     * Index of the null draft placeholder in items, or -1 when no draft row has been added.
     */
    private int draftPosition = -1;
    private List<Trip> items;
    private AssetActionListener actionListener;
    private View.OnClickListener itemClickListener;
    private boolean editable;
    private String viewLabel = "";
    protected String groupName;
    private FormSettings permissions;
    private FormItem parent;
    private FormItem asset;

    /**
     * The asset must be non-null, since asset.getFormMeta() is called on it. permissions is
     * assigned before computeEditable runs; in the other order computeEditable would see a null
     * permissions and return true.
     */
    public AssetListAdapter( List<Trip> items, String groupName, FormItem parent, FormItem asset )
    {
        this.items = items;
        this.groupName = groupName;
        this.parent = parent;
        this.asset = asset;
        viewLabel = buildViewLabel();
        permissions = new FormSettings( asset.getFormMeta() );
        editable = computeEditable();
    }
    /**
     * True when draftPosition is at most the last index: with three items, index 2 is in range and
     * index 3 is not.
     */
    private boolean isDraftInRange()
    {
        return draftPosition <= items.size() - 1;
    }
    public void deselectAll()
    {
        for(Trip trip : items)
        {
            if(trip != null)
            {
                trip.setSelected(false);
            }
        }
    }
    /**
     * Joins the view string and the parent form name with one space, so a form named Inspection
     * gives the view text, a space, then Inspection. With no parent, only the view string is used.
     */
    public String buildViewLabel()
    {
        String label = Cysavex.getContext().getString( R.string.view );
        if( parent != null )
        {
            label = String.format( "%s%s", Cysavex.getContext().getString( R.string.view ), " " + parent.getFormName() );
        }

        return label;
    }

    /**
     * Removes by the stored index and resets it to -1. If the index is past the end of the list,
     * nothing is removed and draftPosition keeps its value.
     */
    public void removeDraft()
    {
        if( draftPosition != -1 )
        {
            if ( isDraftInRange() )
            {
                items.remove( draftPosition );
                notifyItemRemoved( draftPosition );
                draftPosition = -1;
            }
        }
    }

    /**
     * Starts at true and turns false only when both asset and permissions exist and
     * getAllowViewObject returns something other than 1. The result decides whether holders show
     * the view button.
     */
    public boolean computeEditable()
    {
        boolean editable = true;
        if ( asset != null )
        {
            if ( permissions != null )
            {
                int allowViewObject = permissions.getAllowViewObject();
                if ( allowViewObject != 1 )
                {
                    editable = false;
                }
            }
        }
        return editable;
    }

    public void setActionListener( AssetActionListener actionListener )
    {
        this.actionListener = actionListener;
    }

    public void setItemClickListener( View.OnClickListener itemClickListener )
    {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Appends a null entry, which getItemViewType turns into view type 2. The empty-list check
     * lets a placeholder be added again when the list was emptied while draftPosition still held
     * an old index.
     */
    public void addDraft()
    {
        // add draft only if it is not added before
        if ( draftPosition == -1 || items.size() == 0 )
        {
            items.add( null );
            draftPosition = items.size() - 1;
            notifyItemInserted( draftPosition );
        }
    }

    /**
     * Compares every file name with every trip uid, so the work grows as files times items. It
     * only sets the flag to true and sends no notify call, so rows show the change on their next
     * bind.
     */
    public void markSynced( String[] files )
    {
        for ( String name : files )
        {
            for ( Trip trip : items )
            {
                if ( trip != null )
                {
                    if ( trip.getUid() != null )
                    {
                        // Names matching any synced file are flagged syncing, which bind shows as
                        // the sync spinner. Drafts are excluded.
                        if ( trip.getUid().equals( name ) && !trip.getStatus().equals( "DRAFT" ) )
                        {
                            trip.setSyncing( true );
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Reads the local id of the trip at the given position.
     */
    @Override
    public long getItemId( int position )
    {
        return items.get( position ).getLocalId();
    }

    @Override
    public int getItemViewType( int position )
    {
        // a null entry is shown with the load-more layout
        int viewType = 1;
        // addDraft stores the draft as a null entry, so the null check picks the layout.
        if ( items.get( position ) == null )
        {
            viewType = 2;
        }
        return viewType;
    }

    /**
     * Load-more rows have nothing to fill. Asset rows get the current actionListener on every
     * bind, so a recycled holder never keeps an older listener.
     */
    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
    {
        if ( holder instanceof ChoiceListAdapter.LoadMoreViewHolder )
        {
            return;
        }

        if ( holder instanceof AssetViewHolder )
        {
            AssetViewHolder assetHolder = ( AssetViewHolder ) holder;
            Trip item = items.get( position );
            assetHolder.setListener( actionListener );
            assetHolder.bind( item );
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        // Type 2 comes from a null entry and type 1 from a trip. Since getItemViewType returns
        // only these two values, the final null return is not reached for this adapter's own
        // items.
        if ( viewType == 2 )
        {
            View draft = LayoutInflater.from( parent.getContext() ).inflate( R.layout.item_recycler_view_load_more, null );
            draft.setOnClickListener( this );
            return new ChoiceListAdapter.LoadMoreViewHolder( draft );
        }

        if ( viewType == 1 )
        {
            View trip = LayoutInflater.from( parent.getContext() ).inflate( R.layout.row_asset_form_objects_new, null );
            trip.setOnClickListener( this );
            return new AssetViewHolder( trip, groupName, viewLabel, editable );
        }

        return null;
    }

    /**
     * A row click passes only the clicked view on; nothing is done when no itemClickListener is
     * set.
     */
    @Override
    public void onClick( View v )
    {
        if ( itemClickListener != null )
        {
            itemClickListener.onClick( v );
        }
    }

    @Override
    public void onViewAttachedToWindow( RecyclerView.ViewHolder holder )
    {
        super.onViewAttachedToWindow( holder );
    }

    @Override
    public void onViewDetachedFromWindow( RecyclerView.ViewHolder holder )
    {
        if ( holder instanceof AssetViewHolder )
        {
            AssetViewHolder assetHolder = ( AssetViewHolder ) holder;
        }
        super.onViewDetachedFromWindow( holder );
    }

    /**
     * Callbacks that AssetViewHolder fires for one trip: row and button clicks, menu and strip
     * actions, long press, and download overlay events.
     */
    public interface AssetActionListener
    {
        void onAssetClicked( Trip asset );

        void onActionSelected( Trip asset, ResponseData action );

        void onMoreActions( Trip asset );

        void onAssetLongClicked( Trip asset );

        void onDownloadRetry( Trip asset );

        void onDownloadCompleted( Trip asset );

        void onViewAssetClicked( Trip asset );
    }

    /**
     * Holds one asset row. Bind must run before any click, since every handler reads the asset it
     * stores.
     */
    static class AssetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, ListItemFileDownloadOverlay.OverlayListener, View.OnLongClickListener
    {
        private TextView titleView;
        private TextView subtitleView;
        private TextView errorView;
        private View rootView;
        private ImageView image;
        private ImageView statusIcon;
        private ImageView choiceStatusIcon;
        private LinearLayout trackingDetails;
        private LinearLayout trackingOptions;
        private AssetActionListener listener;
        private ProgressIndicator statusHelper;
        private Trip asset;
        private FrameLayout statusContainer;
        private FrameLayout choiceStatusContainer;

        private ListItemFileDownloadOverlay downloadOverlay;
        private Button viewAssetButton;
        /**
         * Loaded once per holder and used both to draw the action buttons and to measure them.
         */
        private Typeface typeface = ResourcesCompat.getFont( Cysavex.getContext(), R.font.poppins_regular );

        /**
         * Shared by every button in the action strip. The tag is an index into the trip's actions,
         * or -2 for the bullet.
         */
        View.OnClickListener actionClickListener = view ->
        {
            if ( view.getTag() != null )
            {
                int position = ( int ) view.getTag();
                // tag -2 marks the bullet that opens the remaining actions
                if ( position == -2 )
                {
                    performMoreActions();
                }
                else
                {
                    performAction( position );
                }
            }
        };

        /**
         * Only calls the base constructor and leaves every view field unset, so only the
         * four-argument form prepares a row for bind.
         */
        public AssetViewHolder( View itemView )
        {
            super( itemView );
        }

        public AssetViewHolder( View itemView, String groupName, String viewLabel, boolean editable )
        {
            super( itemView );
            rootView = itemView;
            image = itemView.findViewById( R.id.image );

            if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            {
                enableClipToOutline();
            }

            this.titleView = rootView.findViewById( R.id.title );
            this.subtitleView = rootView.findViewById( R.id.subtitle );
            this.statusIcon = rootView.findViewById( R.id.asset_object_status );
            this.statusContainer = rootView.findViewById( R.id.statusContainer );
            this.choiceStatusContainer = rootView.findViewById( R.id.choiceListStatusContainer );
            this.choiceStatusIcon = rootView.findViewById( R.id.asset_object_choice_list_status );
            this.trackingDetails = rootView.findViewById( R.id.tracking_details );
            this.trackingOptions = rootView.findViewById( R.id.tracking_option );
            LinearLayout linearLayout = rootView.findViewById( R.id.linearLayout );
            RelativeLayout draftContainer = rootView.findViewById( R.id.draft_container );

            viewAssetButton = rootView.findViewById( R.id.view_asset );
            TextView isUpdated = rootView.findViewById( R.id.isUpdated );
            errorView = rootView.findViewById( R.id.textview_error );
            // With group "T" the row shows tracking details and wires the view button to this
            // holder. Any other group shows the action strip instead.
            if ( groupName.equals( "T" ) )
            {
                this.trackingOptions.setVisibility( View.GONE );
                this.trackingDetails.setVisibility( View.VISIBLE );
                this.viewAssetButton.setOnClickListener( this );
            }
            else
            {
                this.trackingOptions.setVisibility( View.VISIBLE );
                this.trackingDetails.setVisibility( View.GONE );
            }


            itemView.setOnLongClickListener( this );
            statusHelper = new ProgressIndicator( statusIcon );

            // The holder listens to the overlay, and its onRetry, onStartDownload and onCancel
            // callbacks reach the adapter's listener.
            downloadOverlay = rootView.findViewById( R.id.listItemDownloadOverlay );
            downloadOverlay.setListener( this );


            if ( editable )
            {
                viewAssetButton.setVisibility( View.VISIBLE );
            }
            else
            {
                viewAssetButton.setVisibility( View.GONE );
            }

            viewAssetButton.setText( viewLabel );

        }

        /**
         * The overlay's retry is passed on as onAssetClicked.
         */
        @Override
        public void onRetry()
        {
            if ( listener != null )
            {
                listener.onAssetClicked( asset );
            }
        }

        @Override
        public void onStartDownload()
        {
            if ( listener != null )
            {
                listener.onDownloadRetry( asset );
            }
        }

        /**
         * The overlay's cancel is passed on as onDownloadCompleted.
         */
        @Override
        public void onCancel()
        {
            if ( listener != null )
            {
                listener.onDownloadCompleted( asset );
            }
        }

        /**
         * action1 and action2 use the first and second entries of the trip's actions. view_asset
         * is wired only for group "T".
         */
        @Override
        public void onClick( View v )
        {
            switch ( v.getId() )
            {
                case R.id.action1:
                    performFirstAction();
                    break;
                case R.id.action2:
                    performSecondAction();
                    break;
                case R.id.moreActions:
                    performMoreActions();
                    break;
                case R.id.view_asset:
                    listener.onViewAssetClicked( asset );
                    break;
            }
        }

        /**
         * Returning false leaves the long press unconsumed. It is consumed only when a listener is
         * set and the trip is a draft or is active.
         */
        @Override
        public boolean onLongClick( View v )
        {
            if ( listener == null )
            {
                return false;
            }

            if ( !asset.getStatus().equals( "DRAFT" ) && !asset.isActive() )
            {
                return false;
            }

            listener.onAssetLongClicked( asset );
            return true;
        }

        private void performFirstAction()
        {
            ResponseData action = asset.getActions().get( 0 );
            listener.onActionSelected( asset, action );
        }

        private void performSecondAction()
        {
            ResponseData action = asset.getActions().get( 1 );
            listener.onActionSelected( asset, action );
        }

        /**
         * Looks up an id and a level by the menu item's title, and builds the action from the
         * title and those two values. The listener is always called, but the click counts as
         * handled only when the looked-up id is not -1.
         */
        @Override
        public boolean onMenuItemClick( MenuItem item )
        {
            String name = item.getTitle().toString();
            long duration = asset.getActionId( name );
            int id = asset.getActionLevel( name );
            listener.onActionSelected( asset, new ResponseData( duration, name, id ) );
            return duration != -1;
        }

        private void performMoreActions()
        {
            if ( listener != null )
            {
                listener.onMoreActions( asset );
            }
        }

        private void performAction( int position )
        {
            ResponseData action = asset.getActions().get( position );
            listener.onActionSelected( asset, action );
        }

        /**
         * The asset is stored first because every update method called below reads it. When the
         * title is empty and the status is not DRAFT, the title text is left as it was.
         */
        public void bind( Trip asset )
        {
            this.asset = asset;

            if ( TextUtils.isEmpty( asset.getTitle() ) )
            {
                if ( "DRAFT".equals( asset.getStatus() ) )
                {
                    titleView.setText( "Draft" );
                }
            }
            else
            {
                titleView.setText( asset.getTitle() );
            }

            subtitleView.setText( asset.getSubtitle() );

            rootView.setSelected( asset.isSelected() );

            // The thumbnail is a path joined onto BASE_URL, loaded with ic_default_form passed as
            // the default image.
            String url = AppHelpers.BASE_URL + asset.getThumbnail();

            ImageLoader.getInstance().loadUrlInto( url, R.drawable.ic_default_form, image );

            // A non-blank target name is also a path on BASE_URL and is shown in the second status
            // badge.
            if ( !CommonUtils.isBlank( asset.getTargetName() ) )
            {
                choiceStatusContainer.setVisibility( View.VISIBLE );
                ImageLoader.getInstance().loadUrlInto( AppHelpers.BASE_URL + asset.getTargetName(), R.drawable.ic_default_form, choiceStatusIcon );
            }
            else
            {
                choiceStatusContainer.setVisibility( View.GONE );
            }
            // Only saved trips show the download overlay. The maximum is 100 per file, so three
            // files give 300 and the progress value is read on that scale.
            if ( "SAVED".equals( asset.getStatus() ) )
            {
                downloadOverlay.setVisibility( View.VISIBLE );
                if ( asset.getFileUrls() != null )
                {
                    downloadOverlay.setMaxProgress( asset.getFileUrls().size() * 100 );
                    downloadOverlay.showFileStatus( asset.getCompletedFileCount(), asset.getFileUrls().size(), asset.getFailedFileCount() );
                }
                downloadOverlay.setProgress( asset.getDownloadProgress() );
                updateSyncProgress();
            }
            else
            {
                downloadOverlay.setVisibility( View.GONE );
            }

            updateErrorText();

            renderActionButtons();

            updateStatusIcon();

            updateSyncIndicator();
        }

        /**
         * The tag holds the action's index, which actionClickListener passes to performAction. The
         * right margin matches the one measureTextWidth adds, so the measured and laid-out widths
         * agree.
         */
        private TextView createActionButton( String text, int actionId, Typeface typeface )
        {
            int rightMargin = Cysavex.getContext().getResources().getDimensionPixelSize( R.dimen.achoc_action_button_right_margin );
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            params.rightMargin = rightMargin;
            TextView textView = new TextView( Cysavex.getContext() );
            textView.setText( text );
            textView.setTextSize( 12 );
            textView.setTypeface( typeface );
            textView.setSingleLine();
            textView.setTextColor( Cysavex.getContext().getResources().getColor( R.color.purple ) );
            textView.setLayoutParams( params );
            textView.setTag( actionId );
            textView.setOnClickListener( actionClickListener );
            return textView;
        }

        /**
         * Its width is fixed to the measured bullet plus the right margin, and tag -2 sends clicks
         * to performMoreActions.
         */
        private TextView createBulletButton( Typeface typeface )
        {

            float textWidth = measureTextWidth( Cysavex.getContext().getString( R.string.rect_bullet ), this.typeface );
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            params.width = Math.round( textWidth );
            TextView textView = new TextView( Cysavex.getContext() );
            textView.setText( Cysavex.getContext().getResources().getString( R.string.rect_bullet ) );
            textView.setTextSize( 12 );
            textView.setTypeface( typeface );
            textView.setTextColor( Cysavex.getContext().getResources().getColor( R.color.purple ) );
            textView.setLayoutParams( params );
            textView.setTag( -2 );
            textView.setOnClickListener( actionClickListener );
            return textView;
        }

        /**
         * Measures the text at 12sp converted to pixels with the given typeface, then adds the
         * action button's right margin. For example, text 40px wide with an 8px margin gives 48.
         */
        private float measureTextWidth( String text, Typeface typeface )
        {
            int rightMargin = Cysavex.getContext().getResources().getDimensionPixelSize( R.dimen.achoc_action_button_right_margin );
            Paint paint = new Paint();
            int fontSize = 12;
            paint.setTextSize( AppHelpers.spToPx( fontSize ) );
            paint.setTypeface( typeface );
            float textWidth = paint.measureText( text );
            textWidth += rightMargin;
            return textWidth;
        }

        /**
         * Fills the strip from left to right while the running width stays under the limit and
         * still leaves room for the bullet; at the first action that does not fit, a bullet is
         * added and the loop stops. For example, with a 300px content width and two 15px margins,
         * the limit is 270. With a 20px bullet and actions of 100px each, the first two are added
         * (totals 100 and 200). The third brings the total to 300, which is over 270, so a bullet
         * is added in its place.
         */
        private void renderActionButtons()
        {
            List<ResponseData> actions = asset.getActions();
            // Cleared first because recycled holders still contain the views from their previous
            // trip.
            trackingOptions.removeAllViews();

            Resources resources = Cysavex.getContext().getResources();
            int maxWidth = resources.getDimensionPixelSize( R.dimen.row_asset_title_subtitle_content_width );
            int margin1 = resources.getDimensionPixelSize( R.dimen.sp_15 );
            int margin2 = resources.getDimensionPixelSize( R.dimen.sp_15 );

            int maxActionsWidth = maxWidth - ( margin1 + margin2 );
            float bulletWidth = measureTextWidth( Cysavex.getContext().getString( R.string.rect_bullet ), typeface );

            Logger.debug( "ActionButtons", "Action container width = " + maxActionsWidth );
            float totalWidth = 0;
            int addedItems = 0;

            for( int i = 0; i < actions.size(); i++ )
            {
                TextView button = createActionButton( actions.get( i ).getItemName(), i, typeface );
                float width = measureTextWidth( actions.get( i ).getItemName(), typeface );

                totalWidth += width;
                if( ( ( totalWidth < maxActionsWidth ) ) && ( maxActionsWidth - totalWidth ) >= bulletWidth )
                {
                    trackingOptions.addView( button );
                    addedItems++;
                }
                else
                {
                    // addedItems is below actions.size() whenever this branch runs, because the
                    // current action was not added.
                    if( addedItems < actions.size() )
                    {
                        TextView bulletButton = createBulletButton( typeface );
                        trackingOptions.addView( bulletButton );
                    }
                    break;
                }
            }
        }


        /**
         * Clipping to the outline needs API 21, and the constructor calls this only at that level
         * or above.
         */
        @TargetApi( Build.VERSION_CODES.LOLLIPOP )
        private void enableClipToOutline()
        {
            image.setClipToOutline( true );
        }

        private void updateSyncProgress()
        {
            // The sync stage runs from 0 for the initial state up to 4 for
            // offline. Other values leave the overlay unchanged.
            int syncStatus = asset.getSyncStage();

            switch ( syncStatus )
            {
                case 0:
                    downloadOverlay.showInitialState();
                    break;
                case 1:
                    downloadOverlay.showCheckingState();
                    break;
                case 2:
                    downloadOverlay.showFileStatusOnly();
                    // Stage 2 reads the tag count, so the status text is shown only when tags
                    // exist, as in bind.
                    if ( asset.getFileUrls() != null )
                    {
                        downloadOverlay.showStatusText( asset.getCompletedFileCount(), asset.getFileUrls().size(), asset.getFailedFileCount() );
                    }
                    break;

                case 3:
                    downloadOverlay.showDownloading();
                    // Stage 3 calls both the downloading and the make-offline views on the
                    // overlay.
                    downloadOverlay.showMakeOffline();
                    break;

                case 4:
                    downloadOverlay.showOfflineState();
                    break;
            }
        }

        /**
         * A non-blank note is shown as the error text; a blank or missing note hides the error
         * view.
         */
        private void updateErrorText()
        {
            boolean hasError = !CommonUtils.isBlank( asset.getNote() );

            if ( hasError )
            {
                errorView.setVisibility( View.VISIBLE );
                errorView.setText( asset.getNote() );
            }
            else
            {
                errorView.setVisibility( View.GONE );
            }
        }

        private void updateSyncIndicator()
        {
            // The syncing flag, set by markSynced, means a sync is in progress.
            boolean isSyncing = asset.isSyncing();

            if ( isSyncing )
            {
                statusHelper.show();
            }
            else
            {
                statusHelper.hide();
            }
        }

        /**
         * The status must be non-null, because a Java switch on a null String throws
         * NullPointerException. DONE and DRAFT each show an icon, while SAVED and any other status
         * hide both the icon and its container.
         */
        private void updateStatusIcon()
        {
            switch ( asset.getStatus() )
            {
                case "DONE":
                    statusIcon.setImageResource( R.drawable.ic_sync_record );
                    statusIcon.setVisibility( View.VISIBLE );
                    statusContainer.setVisibility( View.VISIBLE );
                    break;
                case "SAVED":
                    statusIcon.setVisibility( View.GONE );
                    statusContainer.setVisibility( View.GONE );
                    break;
                case "DRAFT":
                    statusIcon.setImageResource( R.drawable.ic_edit_black );
                    statusIcon.setVisibility( View.VISIBLE );
                    statusContainer.setVisibility( View.VISIBLE );
                    break;
                default:
                    statusIcon.setVisibility( View.GONE );
                    statusContainer.setVisibility( View.GONE );
                    break;
            }
        }

        /**
         * Set again on every bind by the adapter.
         */
        public void setListener( AssetActionListener listener )
        {
            this.listener = listener;
        }
    }
}
