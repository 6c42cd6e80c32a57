/*
 * Feeds an expandable RecyclerView with form widgets. Each WidgetGroup in displayList becomes a
 * group row and its children become child rows, and the view type each widget reports decides
 * which holder and layout a child row gets. On bind, holders receive click handlers, callbacks and
 * common position data from the listener fields, which stay null until their setters run. Events
 * coming back from holders update the selection fields, enable groups and expand or collapse them
 * through the shared item manager, or are forwarded to outerListener and formListener.
 * originalList keeps the construction-time groups so that a filter which swaps displayList can be
 * undone.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.FormItem;
import com.cysavex.Utilities.FormScript.FormEventListener;
import com.cysavex.Utilities.FormScript.ScriptBridge;
import com.cysavex.Widgets.WidgetListManager.WidgetCollection;
import com.cysavex.Widgets.WidgetListManager.WidgetListManagerImp;

import app.actionmode.ItemActionListener;
import app.base.DataChangedListener;
import app.base.DataEventListener;
import app.base.ItemsLoadedListener;
import app.form.state.WidgetPosition;
import app.form.widget.BaseWidget;
import app.form.widget.WidgetGroup;
import app.imagesource.PickerListener;
import app.logging.Logger;
import app.model.Stop;
import app.ui.holders.BarcodeWidget;
import app.ui.holders.ButtonHolder;
import app.ui.holders.ButtonValueHolder;
import app.ui.holders.CameraImageWidget;
import app.ui.holders.CaptureImageWidget;
import app.ui.holders.ChildRecordHolder;
import app.ui.holders.CounterWidget;
import app.ui.holders.GroupHeaderHolder;
import app.ui.holders.InteractiveWidget;
import app.ui.holders.Marker;
import app.ui.holders.PlaceholderValueHolder;
import app.ui.holders.PlainValueHolder;
import app.ui.holders.SearchWidget;
import app.ui.holders.SignatureViewHolder;
import app.ui.holders.SpaceWidget;
import app.ui.holders.StaticMediaViewHolder;
import app.ui.holders.SwitchWidget;
import app.ui.holders.TableValueHolder;
import app.ui.holders.TextInputWidget;
import app.ui.holders.TextValueHolder;
import app.ui.holders.ReadOnlyValueHolder;
import app.ui.holders.VideoHolder;
import app.ui.holders.WidgetCallback;
import app.ui.holders.WidgetHolder;
import app.ui.holders.WidgetListener;
import app.ui.holders.choice.FixedChoicesViewHolder;
import app.ui.holders.choice.ImageChoicesViewHolder;
import app.widget.state.WebDialogHelper;

import java.util.ArrayList;
import java.util.Collection;

public class FormExpandableAdapter extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter<WidgetHolder, WidgetHolder>
        implements WidgetCallback, WebDialogHelper.ActivityHolder, WebDialogHelper.DialogDisplay,
            ItemActionListener, WidgetListener, FormEventListener
{
    /**
     * Passed into each holder's constructor, so a change only reaches holders created afterwards.
     * The constructor sets it to true only when its action is "ACTION_MODIFY".
     */
    private boolean modifyMode = true;
    private Context context;
    /**
     * Group and child index of the last focused row, set by onFocusChanged; -1 means no row has
     * had focus yet.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;
    private PickerListener dataHelper;
    private DataEventListener widgetListener;
    private ItemsLoadedListener mediaHelper;
    /**
     * Passed to getWidgetType for both group and child rows, so it can change which holder a row
     * gets.
     */
    private boolean selectable;
    private String formId;
    private DataChangedListener sourceListener;
    private WebDialogHelper.ActivityDialog presenter;
    /**
     * Applied to each group holder through setNested on every bind.
     */
    private  boolean headerVisible = false;
    private RecyclerView recyclerView;
    /**
     * Item manager used to expand and collapse groups and to map packed positions to flat ones. It
     * is null until setExpandHelper runs, and findChildViewHolder and onValueSelected use it
     * without a null check.
     */
    private com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager expandHelper;
    /**
     * Receives item opened, action and result events; when it is null those events are dropped and
     * onItemResult answers true.
     */
    ItemActionListener outerListener;

    FormEventListener formListener;

    /**
     * displayList keeps the caller's list itself, while originalList gets a shallow copy of its
     * contents. Group objects are therefore shared, but later changes to displayList's membership
     * leave originalList alone.
     */
    public FormExpandableAdapter(ArrayList<WidgetGroup> groups,
                             RecyclerView recyclerView,
                             Context context,  String action, String formId) {
            this.displayList = groups;
            // originalList is already a new empty list at this point, because field initializers
            // run before the constructor body even though the field is declared further down.
            this.originalList.addAll((Collection) groups.clone());
            this.recyclerView = recyclerView;
            this.context = context;
            // Comparing from the constant's side means a null action simply gives false.
            modifyMode = "ACTION_MODIFY".equals(action);
            this.formId = formId;
            // The stable ids are just the positions returned by getGroupId and getChildId, not
            // widget identities.
            setHasStableIds(true);
    }

    /**
     * Only the upper bound is checked, so any index at or past the end of displayList, for example
     * after a filter shrank it, counts as invalid.
     */
    private boolean isValidGroup(int groupPosition) {
            return (groupPosition < displayList.size());
        }


    /**
     * Shared setup for group and child rows. It stores the widget's order and display index on the
     * holder, uses the third argument as the indent, and wires the data source, form id, row
     * listener and this adapter as extras. Both bind methods call it before holder.bind, so these
     * values are in place when the widget is bound.
     */
    private void bindViewHolderCommon(WidgetHolder viewHolder, BaseWidget widget, int index) {
        viewHolder.setPosition(widget.getOrder());
        viewHolder.setGroupIndex(widget.getDisplayIndex());
        viewHolder.setIndent(index);
        viewHolder.setDataSource(widgetListener);
        viewHolder.setParentId(formId);
        viewHolder.setRowListener(this);
        viewHolder.attachExtras(this);
        Logger.error("PositionsForViewHolder", "Identifier: " + widget.getIdentifier() +
                ", GroupPosition: " +widget.getOrder() +
                ", Child position: " + widget.getDisplayIndex());
    }


    @Override
    public boolean onHookGroupExpand(int position, boolean keepExisting) {
        return super.onHookGroupExpand(position, keepExisting);
    }

    /**
     * Finds the on-screen holder for a row. An itemIndex of -1 or lower means the group row
     * itself; otherwise it means child itemIndex of group widgetIndex. The packed position is
     * mapped to a flat adapter position, and findViewHolderForLayoutPosition returns null when
     * that row is not laid out. For example, findChildViewHolder(2, -1) looks up the header of
     * group 2, and findChildViewHolder(2, 0) looks up its first child.
     */
    public WidgetHolder findChildViewHolder(int widgetIndex, int itemIndex) {
        if(itemIndex > -1) {
            long pos =com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager.getPackedPositionForChild(widgetIndex, itemIndex);
            int viewPosition = (expandHelper.getFlatPosition(pos));
            return (WidgetHolder)recyclerView.findViewHolderForLayoutPosition(viewPosition);
        }
        else {
            long pos = com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager.getPackedPositionForGroup(widgetIndex);
            int viewPosition = (expandHelper.getFlatPosition(pos));
            return (WidgetHolder) recyclerView.findViewHolderForLayoutPosition(viewPosition);
        }
    }
    /**
     * Both indices go straight into list lookups, so out-of-range values throw
     * IndexOutOfBoundsException.
     */
    public BaseWidget getChild(int groupPosition, int childPosition) {
        return displayList.get(groupPosition).getChildren().get(childPosition);
    }
    /**
     * Builds a new WidgetPosition on each call; it is (-1, -1) before any focus change.
     */
    public WidgetPosition getSelection() {
        return new WidgetPosition(selectedGroup, selectedChild, null);
    }

    public void onSelectionChanged(boolean multiSelect) {
    }
    public BaseWidget getGroup(int groupPosition) {
        return this.displayList.get(groupPosition);
    }

    public com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager getExpandHelper() { return expandHelper; }

    private transient ArrayList<WidgetGroup> displayList;
    private transient ArrayList<WidgetGroup> originalList = new ArrayList<>();

    public ArrayList<WidgetGroup> getDisplayList() { return displayList; }

    public ArrayList<WidgetGroup> getOriginalList() { return originalList; }

    /**
     * Forwarded unchanged to outerListener; nothing happens when none is set.
     */
    @Override
    public void onItemOpened(FormItem item, WidgetPosition position, int actionId) {
        if(outerListener != null)
            outerListener.onItemOpened(item, position, actionId);
    }

    /**
     * Points displayList at the collection's list without touching originalList and without a
     * refresh, so restoreOriginalList still returns to the constructor's groups.
     */
    public void updateFromGroups(WidgetCollection collection) {
        displayList = collection.getGroupHeaderWidgetArrayList();

    }
    /**
     * Works like updateFromGroups but takes the list from the manager; it also does no refresh.
     */
    public void updateFromWidgets(WidgetListManagerImp manager) {
        {displayList = manager.getWidgetStickGroupHeaderArrayList();}
    }

    /**
     * Each call builds a new dialog presenter and replaces the old one. showDialog needs this to
     * have run first, because presenter starts out null.
     */
    @Override
    public void attachActivity(Activity context) {
        presenter = new WebDialogHelper().createDialog();
        presenter.attachActivity(context);
    }

    @Override
    public void showDialog(BaseWidget widget) {
        presenter.showDialog(widget);
    }

    /**
     * The first two ints are used as the group index and child index into displayList, and the
     * last one is passed to bindViewHolderCommon as the indent. A holder can match several of the
     * instanceof checks below, since they are separate ifs rather than else-ifs.
     */
    @Override
    public void onBindChildViewHolder(WidgetHolder holder, int flatPosition, int groupPosition, int widgetPosition) {
        if (holder == null) {
            return;
        }
        Logger.error("ExpandableListAdapterV1", "onBindChildViewHolder");
        BaseWidget child = getChild(flatPosition, groupPosition);
        // Marker rows get no click handler; every other row starts out with mediaHelper.
        if (holder instanceof Marker)
            holder.setClickHandler(null);
        else
            holder.setClickHandler(mediaHelper);

        if (holder instanceof TextInputWidget) {
            ((TextInputWidget) holder).setCallback(this);
        }
        if (holder instanceof BarcodeWidget) {
            ((BarcodeWidget) holder).setCallback(this);
        }
        // This runs after the default handler was set above, so ChildRecordHolder rows end up with
        // none; moving the block above it would give them mediaHelper.
        if(holder instanceof ChildRecordHolder) {
            holder.setClickHandler(null);
            ((ChildRecordHolder) holder).setListener(this);
        }
        // Search rows get this adapter as callback and also sourceListener, which is null unless
        // setSourceListener has run.
        if(holder instanceof SearchWidget) {
            ((SearchWidget) holder).setCallback(this);
            ((SearchWidget) holder).setListener(sourceListener);
        }
        if(holder instanceof CameraImageWidget) {
            ((CameraImageWidget) holder).setListener(dataHelper);
        }
        bindViewHolderCommon(holder, child, widgetPosition);
        holder.bind(child);
    }

    @Override
    public void onFormEvent(ScriptBridge bridge, String source, String data) {
        // Passed on to the listener set through setFormListener; dropped when that listener is
        // null.
        if(formListener != null)
            formListener.onFormEvent( bridge, source, data);
    }

    /**
     * Uses the first int as the index into displayList and passes the second to
     * bindViewHolderCommon as the indent.
     */
    @Override
    public void onBindGroupViewHolder(WidgetHolder holder, int flatPosition, int groupPosition) {
        if (holder == null) {
            return;
        }
        Logger.error("ExpandableListAdapterV1", "onBindGroupViewHolder");
        holder.setClickHandler(mediaHelper);
        BaseWidget group = getGroup(flatPosition);
        ((GroupHeaderHolder)holder).setListener(this);
        bindViewHolderCommon(holder, group, groupPosition);
        // Applied on every bind, so a change to headerVisible shows once the refresh in
        // setHeaderVisible rebinds the rows.
        holder.setNested(headerVisible);
        holder.bind(group);
    }

    /**
     * Maps a child view type to a layout and a holder. Some types share a holder class but use
     * different layouts (31, 32, 35 and 37 all give PlaceholderValueHolder), and some share a
     * layout but use different holders (14 and 15 both use the text value layout). For example,
     * type 105 inflates the inline fixed choice list and builds FixedChoicesViewHolder with false,
     * while type 34 uses the horizontal one-line layout with true. Every holder gets the current
     * modifyMode.
     */
    @Override
    public WidgetHolder onCreateChildViewHolder(ViewGroup parent, int childViewType) {
        Logger.error("ExpandableListAdapterV1", "onCreateChildViewHolder");
        switch (childViewType) {
            case 3:
                View gpsLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_gps_capture, null);
                return new ReadOnlyValueHolder(gpsLayout, modifyMode);
            case 4:
                View imageLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_image_widget, null);
                return new CameraImageWidget(imageLayout, modifyMode);
            case 11:
                View signatureLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_signature_widget, null);
                return new SignatureViewHolder(signatureLayout, modifyMode);
            case 12:
                View audioLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_static_media, null);
                return new StaticMediaViewHolder(audioLayout, modifyMode);
            case 14:
                View textLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_text_value_widget, null);
                return new TextValueHolder(textLayout, modifyMode);
            case 15:
                View plainLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_text_value_widget, null);
                return new PlainValueHolder(plainLayout, modifyMode);
            case 19:
                View videoLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_video_widget, null);
                return new VideoHolder(videoLayout, modifyMode);
            case 20:
                View groupHeaderLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_group_header_widget, null);
                return new GroupHeaderHolder(groupHeaderLayout, modifyMode);
            case 23:
                View faceDetectionLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_face_recognition_widget, null);
                return new ButtonValueHolder(faceDetectionLayout, modifyMode);
            case 43:
                View tableLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_choice_list_widget, null);
                return new TableValueHolder(tableLayout, modifyMode);
            case 44:
                View TypeLayout7 = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_inline_search_widget, null);
                return new SearchWidget(TypeLayout7, modifyMode);
            // Cases 27, 28 and 29 inflate against parent without attaching, which keeps their root
            // layout params; the other cases inflate with no parent.
            case 27:
                View fixedChoiceImageLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_inline_fixed_image_choice_list, parent, false);
                return new ImageChoicesViewHolder(fixedChoiceImageLayout, modifyMode);
            case 28:
                View buttonLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_submit_button, parent, false);
                return new ButtonHolder(buttonLayout, modifyMode);
            case 29:
                View spaceLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_offset, parent, false);
                return new SpaceWidget(spaceLayout, modifyMode);
            case 31:
                View TypeLayout15 = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_scan_barcode_widget_horizontal, null);
                return new PlaceholderValueHolder(TypeLayout15, modifyMode);
            case 32:
                View TypeLayout13 = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_start_date_widget_horizontal, null);
                return new PlaceholderValueHolder(TypeLayout13, modifyMode);
            case 33:
                View TypeLayout20 = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_text_value_widget_horizontal, null);
                return new TextInputWidget(TypeLayout20, modifyMode);
            case 34:
                View TypeLayout19 = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_one_line_fixed_choice_list_horizontal, null);
                return new FixedChoicesViewHolder(TypeLayout19, modifyMode, true);
            case 35:
                View TypeLayout18 = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_one_line_choice_list_wizard_widget_horizontal, null);
                return new PlaceholderValueHolder(TypeLayout18, modifyMode);
            case 36:
                View TypeLayout17 = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_editable_barcode_widget_horizontal, null);
                return new BarcodeWidget(TypeLayout17, modifyMode);
            case 37:
                View TypeLayout12 = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_start_date_widget_horizontal, null);
                return new PlaceholderValueHolder(TypeLayout12, modifyMode);
            case 38:
                View TypeLayout8 = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_interactive_map, null);
                return new InteractiveWidget(TypeLayout8, modifyMode);
            case 101:
                View form2Layout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_inline_text_field_widget, null);
                return new TextInputWidget(form2Layout, modifyMode);
            case 102:
                View counterLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_inline_counter_widget, null);
                return new CounterWidget(counterLayout, modifyMode);
            case 103:
                View switchLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_inline_switch_widget, null);
                return new SwitchWidget(switchLayout, modifyMode);
            case 104: {
                View captureImageLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_inline_capture_image, null);
                return new CaptureImageWidget(captureImageLayout, modifyMode);
            }
            case 105:
                View inlineChoiceLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_inline_fixed_choice_list, null);
                return new FixedChoicesViewHolder(inlineChoiceLayout, modifyMode, false);
            case 106:
                View childRecordsLayout = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.row_form_adapter_child_value_widget, null);
                return new ChildRecordHolder(childRecordsLayout, modifyMode);
        }

        // Any other view type falls back to the plain text value layout
        View childView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.row_form_adapter_text_value_widget, null);
        return new PlaceholderValueHolder(childView, modifyMode);
    }



    /**
     * groupViewType is not used: every group row gets group_header_layout and a GroupHeaderHolder,
     * whatever getGroupItemViewType returned. The listener set here is set again on each bind.
     */
    @Override
    public WidgetHolder onCreateGroupViewHolder(ViewGroup parent, int groupViewType) {
        Logger.error("ExpandableListAdapterV1", "onCreateGroupViewHolder");

        View groupView = ((LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).
                inflate(R.layout.group_header_layout, null);
        WidgetHolder groupHolder = new GroupHeaderHolder(groupView, modifyMode);
        ((GroupHeaderHolder)groupHolder).setListener(this);
        return groupHolder;
    }
    /**
     * Empties displayList in place and refills it from list, without a refresh. Until
     * restoreOriginalList or an update method replaces it, displayList is still the caller's
     * constructor list, so that list changes too. list must not be displayList itself, because
     * clearing first would leave both empty.
     */
    public void replaceDisplayList(ArrayList<WidgetGroup> list) {
        displayList.clear();
        displayList.addAll(list);
        Logger.error("AdapterAfterSearch", "Temp list Size = " + list.size());
        Logger.error("AdapterAfterSearch", "Adapter list Size = " + displayList.size());
    }
    /**
     * Builds a fresh list, so displayList stops sharing the caller's list. It holds the same group
     * objects as originalList, so enabled states set while filtered are kept. No refresh happens
     * here.
     */
    public void restoreOriginalList() {
        displayList = new ArrayList<>();
        displayList.addAll(originalList);
    }

    /**
     * Shows only the given groups; like replaceDisplayList, the caller has to refresh the view.
     */
    public void applyFilter(ArrayList<WidgetGroup> groups) {
        replaceDisplayList(groups);
    }

    /**
     * Like restoreOriginalList, this leaves the refresh to the caller, for example through
     * refreshGroups.
     */
    public void clearFilter() {
        restoreOriginalList();
    }

    /**
     * Both getters return the live lists rather than copies, so a caller's changes reach the
     * adapter directly.
     */
    public ArrayList<WidgetGroup> getAllGroups() {
        return originalList;
    }

    public ArrayList<WidgetGroup> getVisibleGroups() {
        return displayList;
    }

    /**
     * A full rebind, needed after applyFilter, clearFilter or the update methods, none of which
     * notify.
     */
    public void refreshGroups() {
        notifyDataSetChanged();
    }

    /**
     * Returns the same item manager as getExpandHelper.
     */
    public com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager getItemManager() {
        return expandHelper;
    }

    /**
     * Passed through as is; dropped when no outer listener is set.
     */
    @Override
    public void onItemAction(Stop psGo, FormItem item, WidgetPosition position, int code) {
        if(outerListener != null)
            outerListener.onItemAction( psGo, item, position, code);
    }

    /**
     * This changes view types through getWidgetType but does not notify, so rows keep their old
     * holders until the next refresh.
     */
    public void setSelectable(boolean multiSelect) { this.selectable = multiSelect; }

    public void setFormListener(FormEventListener formListener) {
        this.formListener = formListener;
    }


    /**
     * The type comes from the widget, but onCreateGroupViewHolder ignores it.
     */
    @Override
    public int getGroupItemViewType(int position) {
        return displayList.get(position).getWidgetType(selectable);
    }

    /**
     * Only holders created afterwards see the new value, since existing holders received it at
     * construction.
     */
    public void setModifyMode(boolean modifyMode) { this.modifyMode = modifyMode; }

    @Override
    public int getGroupCount() {
        return displayList.size();
    }


    public void setOuterListener(ItemActionListener outerListener) {
        this.outerListener = outerListener;
    }

    /**
     * The child id is simply the child's index within its group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Uses the same selectable flag as group rows; both indices must be in range or get throws.
     */
    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return displayList.get(groupPosition).getChildren()
                .get(childPosition).getWidgetType(selectable);
    }

    /**
     * Returns 0 for a group index past the end of displayList instead of throwing.
     */
    @Override
    public int getChildCount(int itemGroupPosition) {

        if (isValidGroup(itemGroupPosition)) {
            return displayList.get(itemGroupPosition).getChildren().size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int position) {
        return position;
    }


    public void setMediaHelper(ItemsLoadedListener mediaHelper) {
        this.mediaHelper = mediaHelper;
    }

    /**
     * parent is ignored; only the two positions are stored, for getSelection.
     */
    @Override
    public void onFocusChanged(int groupPosition, int itemPosition, boolean parent) {
        this.selectedGroup = groupPosition;
        this.selectedChild = itemPosition;
    }

    public void onPlaceholder(int groupPosition, int itemPosition) {

    }

    /**
     * Group header holders get this adapter as their listener. Indices past the end of displayList
     * are ignored, and expandHelper must be set or the expand or collapse call throws
     * NullPointerException. Worked case: onValueSelected(1, false) leaves group 1 and all its
     * children disabled and group 1 collapsed.
     */
    @Override
    public void onValueSelected(int groupPosition, boolean isChecked) {
        Logger.error("GroupHeader", "GroupHeader is manipulating : " + isChecked +
                ", Group Position: " + groupPosition);
        if (isValidGroup(groupPosition)) {
            // Enable or disable the group together with its children, then expand or collapse it
            displayList.get(groupPosition).setEnabled(isChecked);
            for (BaseWidget element : displayList.get(groupPosition).getChildren()) {
                element.setEnabled(isChecked);
            }
            if(isChecked) {
                expandHelper.expandGroup(groupPosition);
            }
            else {
                expandHelper.collapseGroup(groupPosition);
            }
        }
    }

    public void setWidgetListener(DataEventListener widgetListener) {
        this.widgetListener = widgetListener;
    }

    public void setSourceListener(DataChangedListener sourceListener) {
        this.sourceListener = sourceListener;
    }
    public void setExpandHelper(com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager helper) {
        this.expandHelper = helper;
    }

    /**
     * Notifies right away, so every group row rebinds with the new nested flag.
     */
    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
        notifyDataSetChanged();
    }

    /**
     * Returning false keeps the item manager from expanding or collapsing a group on a tap, so
     * groups change through onValueSelected or direct expandHelper calls.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(WidgetHolder holder, int flatViewPosition, int groupItemPosition, int itemPosition, boolean payloads) {
        return false;
    }

    public void setDataHelper(PickerListener dataHelper) {
        this.dataHelper = dataHelper;
    }

    /**
     * Returns the outer listener's answer, or Boolean true when no listener is set.
     */
    @Override
    public Object onItemResult(String identifier, int actionId, String code) {
        if(outerListener != null)
            return outerListener.onItemResult( identifier, actionId, code);
        else return true;
    }
}
