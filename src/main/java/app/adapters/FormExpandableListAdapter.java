/*
 * Feeds an ExpandableListView with WidgetGroup headers and BaseWidget children. Each row's type
 * comes from getWidgetType(viewMode). When no recycled view exists, that type picks a layout and a
 * WidgetHolder subclass. Every call then re-runs initHolder and bind, so a holder always reflects
 * the child it now shows. Holders call back into this adapter through the listener interfaces it
 * implements. The adapter forwards item opens, actions and results to listener, and script events
 * to parentListener. Header toggles expand or collapse through the captured listView, and the
 * expand and collapse callbacks set the enabled flags of a group and its children.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeterogeneousExpandableList;

import com.cysavex.R;
import com.cysavex.Models.FormItem;
import com.cysavex.Utilities.FormScript.FormEventListener;
import com.cysavex.Utilities.FormScript.ScriptBridge;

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
import app.ui.holders.ButtonHolder;
import app.ui.holders.ButtonValueHolder;
import app.ui.holders.CameraImageWidget;
import app.ui.holders.CaptureImageWidget;
import app.ui.holders.BarcodeWidget;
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

/**
 * Expandable form list. Each group is a WidgetGroup and each child a BaseWidget whose type picks
 * the row layout and holder. Item, result and script events from holders are passed on to listener
 * or parentListener.
 */
public class FormExpandableListAdapter extends BaseExpandableListAdapter
        implements HeterogeneousExpandableList, WidgetCallback, WebDialogHelper.ActivityHolder,
        WebDialogHelper.DialogDisplay,
        ItemActionListener,
        WidgetListener,
        FormEventListener {

    /**
     * Groups currently shown. filterGroups and resetFilter change it.
     */
    private transient ArrayList<WidgetGroup> groups = new ArrayList<>();
    /**
     * Full, unfiltered group list that resetFilter restores from.
     */
    private transient ArrayList<WidgetGroup> allGroups = new ArrayList<>();
    /**
     * Captured from the parent passed to getGroupView, so it stays null until a group header has
     * been drawn. onValueSelected expands and collapses through it.
     */
    private ExpandableListView listView;

    /**
     * Passed to getWidgetType for both groups and children, so it decides each row's type and
     * therefore its layout and holder class.
     */
    private boolean viewMode;


    /**
     * Handed to every holder as its data source in initHolder, on creation and on each bind.
     */
    private DataEventListener formData;
    /**
     * Passed to each holder's setNested on every child and header bind; it is not read anywhere
     * else.
     */
    private boolean showHints;

    /**
     * Only type 4 rows (CameraImageWidget) receive it, once, when their holder is created.
     */
    private PickerListener imageLoader;
    /**
     * Becomes the click handler of every non-Marker holder in the common step after the creation
     * switch. Types 101 and 44 also get it inside their own cases.
     */
    private ItemsLoadedListener formModel;
    /**
     * Given only to SearchWidget holders (type 44), when they are created.
     */
    private DataChangedListener searchFilter;

    /**
     * Set as the parent id on every holder in initHolder.
     */
    private String formId;

    /**
     * Null until attachActivity runs; showDialog calls it directly, with no null check.
     */
    private WebDialogHelper.ActivityDialog locationHelper;

    /**
     * Passed to each holder's constructor, so a recycled holder keeps the value it was built with
     * even if this field changes later.
     */
    private boolean editable;

    /**
     * Target for item opens, actions and results; each forwarding method checks it for null first.
     */
    private ItemActionListener listener;

    /**
     * Package-private; script events from holders reach it through onFormEvent.
     */
    FormEventListener parentListener;

    /**
     * Only the upper bound is compared; positions at or beyond groups.size() count as absent.
     */
    private boolean hasGroup(int groupPosition) {
        // Example: with 3 groups, positions 0 to 2 are present and 3 is not.
        return groupPosition < groups.size();
    }


    /**
     * Runs on every bind as well as on creation, because a recycled holder still carries the
     * position, index and parent id of the row it showed before. The log line fires at error level
     * on each call.
     */
    private void initHolder(WidgetHolder holder, BaseWidget target, int indent) {
        // The widget's own order and display index are used here, not the list positions, so
        // holders address widgets by their fields even after filtering reorders the list.
        holder.setPosition(target.getOrder());
        holder.setGroupIndex(target.getDisplayIndex());
        holder.setIndent(indent);
        holder.setDataSource(formData);
        holder.setParentId(formId);
        // The adapter is both the row listener and the extras source, so every holder calls back
        // into this same instance.
        holder.setRowListener(this);
        holder.attachExtras(this);
        Logger.error("PositionsForViewHolder", "Identifier: " + target.getIdentifier() + ", GroupPosition: " + target.getOrder() + ", Child position: " + target.getDisplayIndex());
    }
    @Override
    public void onItemOpened(FormItem item, WidgetPosition widgetPosition, int hash) {
        // Forwarded only when a listener is set; otherwise the event is dropped. onItemAction does
        // the same.
        if (this.listener != null) this.listener.onItemOpened(item,widgetPosition,hash);
    }

    @Override
    public void attachActivity(Activity activity) {
        // Each call builds a new dialog helper and replaces the previous one. showDialog needs
        // this to have run first.
        this.locationHelper = new WebDialogHelper().createDialog();
        this.locationHelper.attachActivity(activity);
    }

    @Override
    public void showDialog(BaseWidget widget) {
        this.locationHelper.showDialog(widget);
    }

    @Override
    public void onFormEvent(ScriptBridge bridge, String funcName, String vars) {
        // Script events go to parentListener when one is set and are dropped otherwise.
        if(parentListener != null) {
            parentListener.onFormEvent(bridge,funcName,vars);
        }
    }

    @Override
    public BaseWidget getChild(int groupPosition, int childPosititon) {
        // Has no hasGroup check, unlike getChildrenCount, so an absent group or child throws
        // IndexOutOfBoundsException.
        return groups.get(groupPosition).getChildren().get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is its position within the group and is not tied to the widget.
        return childPosition;
    }

    /**
     * Returns the live list the adapter reads, not a copy.
     */
    public ArrayList<WidgetGroup> getGroups() {
        return this.groups;
    }

    @Override
    public void onItemAction(Stop loc, FormItem item,WidgetPosition widgetPosition ,int action) {
        if(this.listener != null) this.listener.onItemAction(loc,item,widgetPosition,action);
    }


    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The type depends on viewMode, so the same widget can get a different row layout in view
        // mode.
        return groups.get(groupPosition).getChildren().get(childPosition).getWidgetType(viewMode);
    }

    @Override
    public int getChildTypeCount() {
        // Every value getChildType returns must lie in 0..501, because the list keeps one recycle
        // bin per type index. The child types used here reach 106.
        return 502;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        WidgetHolder holder;
        // type and target are computed before the null check because both the creation switch and
        // the bind steps below need them.
        final int type = getChildType(groupPosition, childPosition);

        BaseWidget target = getChild(groupPosition, childPosition);

        // A holder is built only for a fresh row. A recycled convertView comes from the bin of the
        // same type, so its tag already holds the holder class this switch would create for that
        // type.
        if (convertView == null) {
            switch (type) {
                /** Inline text field **/
                case 101: {
                    // Inflating with a null root drops the layout_ attributes of the row's root
                    // element. Types 27, 28 and 29 pass parent with attachToRoot false to keep
                    // them.
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_form_adapter_inline_text_field_widget, null);
                    // The editable flag is fixed in the holder at construction. Only a full
                    // rebuild of the rows applies a later change.
                    TextInputWidget textInput = new TextInputWidget(view, editable);
                    textInput.setClickHandler(formModel);
                    textInput.setCallback(this);
                    // The view type number is passed as the indent, so a type 101 row gets indent
                    // 101.
                    initHolder(textInput, target, type);
                    view.setTag(textInput);
                    break;
                }
                case 102: {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_form_adapter_inline_counter_widget, null);
                    CounterWidget counterWidget = new CounterWidget(view, editable);
                    initHolder(counterWidget, target, type);
                    view.setTag(counterWidget);
                    break;
                }
                case 105: {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_form_adapter_inline_fixed_choice_list, null);
                    // The third argument is false here and true for type 34. Together with the
                    // layout, that flag separates the inline fixed choice holder from the one-line
                    // one.
                    FixedChoicesViewHolder holderObj =
                            new FixedChoicesViewHolder(view, editable, false);
                    initHolder(holderObj, target, type);
                    view.setTag(holderObj);
                    break;
                }
                case 31: /** Barcode   **/
                {
                    view =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(
                                            R.layout
                                                    .row_form_adapter_scan_barcode_widget_horizontal,
                                            null);
                    // Types 31, 32, 35 and 37 all use PlaceholderValueHolder, with only the layout
                    // telling them apart.
                    PlaceholderValueHolder holderObj = new PlaceholderValueHolder(view, editable);
                    initHolder(holderObj, target, type);
                    view.setTag(holderObj);
                    break;
                }
                case 104: { /** Photo     **/
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_form_adapter_inline_capture_image, null);
                    CaptureImageWidget photographWidget = new CaptureImageWidget(view, editable);
                    initHolder(photographWidget, target, type);
                    view.setTag(photographWidget);
                    break;
                }
                case 32: /** Date View **/
                {
                    view =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(
                                            R.layout
                                                    .row_form_adapter_start_date_widget_horizontal,
                                            null);
                    PlaceholderValueHolder placeholder =
                            new PlaceholderValueHolder(view, editable);
                    initHolder(placeholder, target, type);
                    view.setTag(placeholder);
                    break;
                }
                case 33: /** Text    **/
                {
                    view =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(
                                            R.layout.row_form_adapter_text_value_widget_horizontal,
                                            null);
                    // Unlike type 101, this TextInputWidget gets no setCallback and no click
                    // handler of its own, here or at bind; only the common step gives it
                    // formModel.
                    TextInputWidget textInput = new TextInputWidget(view, editable);
                    initHolder(textInput,target,type);
                    view.setTag(textInput);
                    break;
                }
                case 34:/** Fixed Choice   **/ {
                    view =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(
                                            R.layout
                                                    .row_form_adapter_one_line_fixed_choice_list_horizontal,
                                            null);
                    FixedChoicesViewHolder holderObj =
                            new FixedChoicesViewHolder(view, editable, true);
                    initHolder(holderObj,target,type);
                    view.setTag(holderObj);
                    break;
                }
                case 35:/** Wizard  **/ {
                    view =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(
                                            R.layout
                                                    .row_form_adapter_one_line_choice_list_wizard_widget_horizontal,
                                            null);
                    PlaceholderValueHolder placeholder =
                            new PlaceholderValueHolder(view, editable);
                    initHolder(placeholder, target, type);
                    view.setTag(placeholder);
                    break;
                }
                case 36: /** Editable - Barcode    **/
                {
                    view =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(
                                            R.layout
                                                    .row_form_adapter_editable_barcode_widget_horizontal,
                                            null);
                    BarcodeWidget barcodeWidget = new BarcodeWidget(view, editable);
                    // The callback is set only at creation. Binding this type goes through the
                    // default branch, which does not set it again.
                    barcodeWidget.setCallback(this);
                    initHolder(barcodeWidget, target, type);
                    view.setTag(barcodeWidget);
                    break;
                }
                // Uses the same layout and holder as type 32. The two types differ only by number,
                // which still keeps their recycle bins apart.
                case 37: /** Date View   **/
                {
                    view =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(
                                            R.layout.row_form_adapter_start_date_widget_horizontal,
                                            null);
                    PlaceholderValueHolder placeholder =
                            new PlaceholderValueHolder(view, editable);
                    initHolder(placeholder, target, type);
                    view.setTag(placeholder);
                    break;
                }
                case 38: /** Interactive Map **/
                {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_form_adapter_interactive_map, null);
                    InteractiveWidget interactiveWidget = new InteractiveWidget(view, editable);
                    initHolder(interactiveWidget, target, type);
                    view.setTag(interactiveWidget);
                    break;
                }
                case 11: /** Signature   **/
                {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_form_adapter_signature_widget, null);
                    SignatureViewHolder signatureHolder = new SignatureViewHolder(view, editable);
                    initHolder(signatureHolder, target, type);
                    view.setTag(signatureHolder);
                    break;
                }
                case 3:  /** GPS Capture text    **/
                {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_form_adapter_gps_capture, null);
                    ReadOnlyValueHolder holderObj = new ReadOnlyValueHolder(view, editable);
                    initHolder(holderObj, target, type);
                    view.setTag(holderObj);
                    break;
                }
                case 14: /** Text Value   **/
                {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_form_adapter_text_value_widget, null);
                    TextValueHolder holderObj = new TextValueHolder(view, editable);
                    initHolder(holderObj, target, type);
                    view.setTag(holderObj);
                    break;
                }
                case 15: /** Plain View   **/
                {
                    // Same layout as type 14, but a PlainValueHolder, so the two types share a
                    // layout yet never share recycled views.
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_form_adapter_text_value_widget, null);
                    PlainValueHolder holderObj = new PlainValueHolder(view, editable);
                    initHolder(holderObj, target, type);
                    view.setTag(holderObj);
                    break;
                }
                case 19: /** Video       **/
                {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_form_adapter_video_widget, null);
                    VideoHolder videoHolder = new VideoHolder(view, editable);
                    initHolder(videoHolder, target, type);
                    view.setTag(videoHolder);
                    break;
                }
                case 23: /** Face Recognition Widget   **/
                {
                    view =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(
                                            R.layout.row_form_adapter_face_recognition_widget,
                                            null);
                    ButtonValueHolder buttonValueHolder =
                            new ButtonValueHolder(view, editable);
                    initHolder(buttonValueHolder, target, type);
                    view.setTag(buttonValueHolder);
                    break;
                }
                case 44: /** Search Widget  **/
                {
                    view =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(
                                            R.layout.row_form_adapter_inline_search_widget,
                                            null);
                    // A search row gets its click handler and the searchFilter listener here, and
                    // the common step sets the click handler again to the same formModel.
                    SearchWidget searchWidget = new SearchWidget(view, editable);
                    searchWidget.setClickHandler(formModel);
                    searchWidget.setListener(searchFilter);
                    initHolder(searchWidget, target, type);
                    view.setTag(searchWidget);
                    break;
                }
                case 43: /** Choice List Widget  **/
                {
                    view =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.row_form_adapter_choice_list_widget, null);
                    TableValueHolder holderObj = new TableValueHolder(view, editable);
                    initHolder(holderObj, target, type);
                    view.setTag(holderObj);
                    break;
                }
                case 12: /** Static Media   **/
                {
                    view =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.row_form_adapter_static_media, null);
                    StaticMediaViewHolder staticMediaViewHolder =
                            new StaticMediaViewHolder(view, editable);
                    // The common block after the switch sets formModel on every holder that is not
                    // a Marker, replacing this null.
                    staticMediaViewHolder.setClickHandler(null);
                    initHolder(staticMediaViewHolder, target, type);
                    view.setTag(staticMediaViewHolder);
                    break;

                }
                case 27: /** Fixed Image Choice widget  **/
                {
                    view =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(
                                            R.layout
                                                    .row_form_adapter_inline_fixed_image_choice_list,
                                            parent,
                                            false);
                    ImageChoicesViewHolder holderObj =
                            new ImageChoicesViewHolder(view, editable);
                    initHolder(holderObj, target, type);
                    view.setTag(holderObj);
                    break;
                }
                case 20: /** Accordian Group Header   **/
                {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_form_adapter_group_header_widget, null);
                    GroupHeaderHolder groupHeaderHolder = new GroupHeaderHolder(view, editable);
                    initHolder(groupHeaderHolder, target, type);
                    view.setTag(groupHeaderHolder);
                    break;
                }
                case 103: /** Switch Widget    **/
                {
                    view =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.row_form_adapter_inline_switch_widget, null);
                    SwitchWidget switchWidget = new SwitchWidget(view, editable);
                    initHolder(switchWidget, target, type);
                    view.setTag(switchWidget);
                    break;
                }
                case 4: /** Camera Image **/
                {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_form_adapter_image_widget, null);
                    CameraImageWidget baseTypeViewHolder = new CameraImageWidget(view, editable);
                    // The image listener is set only at creation; a recycled camera row keeps the
                    // listener it was built with.
                    baseTypeViewHolder.setListener(imageLoader);
                    initHolder(baseTypeViewHolder, target, type);
                    view.setTag(baseTypeViewHolder);
                    break;
                }
                case 106: {
                    view =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(
                                            R.layout.row_form_adapter_child_value_widget,
                                            null);
                    ChildRecordHolder childRecordHolder = new ChildRecordHolder(view, editable);
                    // Unless ChildRecordHolder is a Marker, the common step after the switch
                    // replaces this null with formModel.
                    childRecordHolder.setClickHandler(null);
                    // The adapter is set as this holder's listener only at creation, while
                    // setRowListener is refreshed on every bind.
                    childRecordHolder.setListener(this);
                    initHolder(childRecordHolder, target, type);
                    view.setTag(childRecordHolder);
                    break;
                }
                // Unbraced case: holderObj declared here is scoped to the whole switch, so a later
                // case can reuse the name only inside its own braces.
                case 28: /** Button       **/
                    view =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.row_form_adapter_submit_button, parent, false);
                    // Inflated with parent and attachToRoot false, so the button row keeps its
                    // root layout params.
                    ButtonHolder holderObj = new ButtonHolder(view, editable);
                    initHolder(holderObj, target, type);
                    view.setTag(holderObj);
                    break;
                case 29: {
                    /** OFFSET - EMPTY **/
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_form_adapter_offset, parent, false);
                    SpaceWidget spaceWidget = new SpaceWidget(view, editable);
                    initHolder(spaceWidget, target, type);
                    view.setTag(spaceWidget);
                    break;
                }

                // Unrecognised types still get a row: a placeholder holder on the text value
                // layout.
                default: {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_form_adapter_text_value_widget, null);
                    PlaceholderValueHolder placeholder = new PlaceholderValueHolder(view, editable);
                    initHolder(placeholder, target, type);
                    view.setTag(placeholder);
                    break;
                }

            }
            /** attach the common click handler; markers get none **/
            holder = (WidgetHolder) view.getTag();

            // Marker holders get no click handler; all other holders share formModel.
            if(holder instanceof  Marker) {
                holder.setClickHandler(null);
            } else {
                ((WidgetHolder) view.getTag()).setClickHandler(formModel);
            }

        }

        // Runs for both fresh and recycled rows, so the row listener and nesting flag always match
        // the current adapter state.
        holder = (WidgetHolder) view.getTag();
        holder.setNested(this.showHints);
        holder.setRowListener(this);
        // These types, like every branch below, re-run initHolder and bind the child at this
        // position. Only type 101 does extra work.
        if ((type == 3) || (type == 4)
                || (type == 11)
                || (type == 12)
                || (type == 14)
                || (type == 15)
                || (type == 19)
                || (type == 20)
                || (type == 23)
                || (type == 43)
                || (type == 44)) {
            initHolder(holder, target, type);
            // Re-reads the child from groups; this is the same object as target, fetched again.
            holder.bind(groups.get(groupPosition).getChildren().get(childPosition));
            // Stores the same holder again, so the tag does not change.
            view.setTag(holder);
            return view;
        }

        // Every branch of this switch does the same initHolder and bind as the list above. Only
        // type 101 adds a step before them.
        switch (type) {
            case 27: /** Fixed Image Choice widget  **/
            case 28: /** Button       **/
            case 29: /** EMPTY **/
                initHolder(holder, target, type);
                holder.bind(groups.get(groupPosition).getChildren().get(childPosition));
                view.setTag(holder);
                return view;
            // Text input rows re-point their callback at this adapter on every bind. Apart from
            // the row listener, no other type refreshes a callback here.
            case 101: {
                ((TextInputWidget) holder).setCallback(this);
                initHolder(holder,target,type);
                holder.bind(groups.get(groupPosition).getChildren().get(childPosition));
                view.setTag(holder);
                return view;
            }
            case 105: /** Fixed Choice   **/
            case 104: /** Photo     **/
            case 102: /** Counter   **/
            case 103: /** Switch    **/
            case 106: {
                initHolder(holder, target, type);
                holder.bind(groups.get(groupPosition).getChildren().get(childPosition));
                view.setTag(holder);
                return view;
            }
            default:
                // Every type without an explicit branch, such as 31 to 38, is initialised and
                // bound here.
                initHolder(holder,target,type);

                if (holder != null) {
                    holder.bind((groups.get(groupPosition).getChildren().get(childPosition)));
                    view.setTag(holder);
                } else {
                    Logger.error("ChildView", "Default case - Holder is null");
                }
                return view;

        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An absent group reports no children instead of throwing.
        return (hasGroup(groupPosition)) ? groups.get(groupPosition).getChildren().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Has no range check; valid positions are bounded by getGroupCount.
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Groups are typed by the same getWidgetType(viewMode) call as children, but their bins
        // are counted separately through getGroupTypeCount.
        return groups.get(groupPosition).getWidgetType(viewMode);
    }

    @Override
    public int getGroupTypeCount() {
        // Every value getGroupType returns must lie in 0..499, for the same recycle-bin reason.
        return 500;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        GroupHeaderHolder holder;
        // Group entries are read as BaseWidget, so each WidgetGroup has its own type, order and
        // display index like a child widget.
        BaseWidget target = (BaseWidget) getGroup(groupPosition);
        int type = getGroupType(groupPosition);
        // The enabled flag mirrors expansion, because onGroupExpanded and onGroupCollapsed set it.
        System.out.println("Group called - " + groupPosition + ", View Type : " + type + ", Visibility: " + target.isVisible() + ", Expanded: " + target.isEnabled());
        // Each header draw records its parent, and the last parent seen is the one header toggles
        // act on.
        if (parent instanceof ExpandableListView) this.listView = (ExpandableListView) parent;
        if (view == null) {
            view =
                    ((LayoutInflater)
                            parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.group_header_layout, null);
            // Every group type uses the same header layout and holder class. This is what lets the
            // cast below hold for recycled views.
            GroupHeaderHolder headerHolder = new GroupHeaderHolder(view, editable);
            headerHolder.setListener(this);
            // initHolder runs here and again below, so a fresh header is set up twice; for a
            // recycled header only the second call applies.
            initHolder(headerHolder, target, type);
            view.setTag(headerHolder);
        }

        holder = (GroupHeaderHolder) view.getTag();
        // Set again on each bind, because a recycled header may have shown a different group.
        holder.setListener(this);
        initHolder(holder, target, type);
        holder.setNested(this.showHints);
        // The group itself is bound, so the header shows the WidgetGroup's own fields, including
        // the enabled flag set on expand and collapse.
        holder.bind(target);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are bare positions, so after filtering the same id can name a different group or
        // child.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; interaction goes through each holder's own views and handlers.
        return false;
    }

    @Override
    public void onFocusChanged(int groupPosition, int childPosition, boolean hasFocus) {

    }


    @Override
    public void notifyDataSetChanged() {
        // Every call logs at error level and then hands over to the base adapter, which tells the
        // list to redraw.
        Logger.error("#Yoga","notifyDataSetChanged called.");
        super.notifyDataSetChanged();
    }


    /**
     * Collapsing disables the group and each of its children. onGroupExpanded enables them again.
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        WidgetGroup item = (WidgetGroup) getGroup(groupPosition);
        // Example: collapsing a group with three children sets four enabled flags to false. No
        // notify call follows, so rows already drawn keep their look until the list redraws them.
        item.setEnabled(false);

        Logger.error("onGroupCollapsed",item.isEnabled()+ "");

        for (int i = 0; i < item.getChildren().size(); i++) {
            item.getChildren().get(i).setEnabled(false);
        }

    }


    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // The range check comes after super, so the base notification still happens for a position
        // past the end.
        if (!hasGroup(groupPosition)) return;

        WidgetGroup item = (WidgetGroup) getGroup(groupPosition);
        item.setEnabled(true);
        Logger.error("onGroupExpanded",item.isEnabled()+ "");

        // Every child is re-enabled, including any that were disabled for another reason before
        // the collapse.
        for (int i = 0; i < item.getChildren().size(); i++) {
            item.getChildren().get(i).setEnabled(true);
        }

    }

    @Override
    public Object onItemResult(String reqKey, int hash, String data) {
        // Without a listener, Boolean.TRUE is returned.
        if(this.listener != null) return this.listener.onItemResult(reqKey,hash,data);
        return Boolean.TRUE;
    }

    /**
     * Called by a group header toggle. Expanding or collapsing through listView makes the list
     * call onGroupExpanded or onGroupCollapsed here. Positions past the end are ignored, and
     * listView must be set before a header can toggle.
     */
    @Override
    public void onValueSelected(int groupPosition, boolean expanded) {
        Logger.error("GroupHeader","GroupHeader is manipulating : " + expanded + ", Group Position: " + groupPosition);
        if(hasGroup(groupPosition)) {
            if(expanded) {
                // expandGroup leads to onGroupExpanded above, which sets the enabled flags; this
                // method itself changes no widget state.
                this.listView.expandGroup(groupPosition);
            } else {
                this.listView.collapseGroup(groupPosition);
            }
        }

    }

    /**
     * Returns the live list, not a copy, so adding to it changes what resetFilter restores.
     */
    public ArrayList<WidgetGroup> getAllGroups() {
        return allGroups;
    }

    /**
     * Replaces the shown groups in place without notifying the list, so the caller must call
     * notifyDataSetChanged. Passing the list returned by getGroups empties it, because that list
     * is cleared before the copy.
     */
    public void filterGroups(ArrayList<WidgetGroup> filtered) {
        groups.clear();
        groups.addAll(filtered);
        // Both sizes are logged so a filter that lost entries, for example one that emptied itself
        // by passing getGroups, shows up as a zero adapter size.
        Logger.error("AdapterAfterSearch","Temp list Size = " + filtered.size());
        Logger.error("AdapterAfterSearch","Adapter list Size = " + groups.size());
    }

    /**
     * Gives groups a fresh list holding everything in allGroups, so a later filterGroups clear
     * never empties allGroups. No change notification is sent here.
     */
    public void resetFilter() {
        // Because groups becomes a new object, a list obtained earlier from getGroups no longer
        // shows what the adapter displays.
        this.groups = new ArrayList<>();
        groups.addAll(allGroups);
    }
}
