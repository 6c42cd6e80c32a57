/*
 * Displays a form field's child records as a nested list and lets the user add, open and delete
 * them. bind loads the records named in the widget value from the local store and keeps them in
 * the order the value lists them. It then loads the child form definition into formItem, which
 * updateEmptyState and the click handlers read. Row taps and the add button go to the
 * ItemActionListener set through setListener. Delete taps go to RemoveItemListener and, after
 * confirmation, to ConfirmDeleteListener, which edit childRecords and the widget value and then
 * call back into loadChildRecords.
 */
package app.ui.holders;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.custom.AxListWithEmptyView;

import app.actionmode.ItemActionListener;
import app.adapters.ChildRecordAdapter;
import app.base.DeleteListener;
import app.database.AndromedaDataManager;
import app.form.state.WidgetPosition;
import app.form.widget.BaseWidget;
import app.form.widget.ChildRecordsField;
import app.form.widget.WidgetHints;
import app.mapper.ItemMapper;
import app.model.Stop;
import app.util.AppHelpers;
import app.util.CommonUtils;
import form.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildRecordHolder extends WidgetHolder implements Marker {

    private AxListWithEmptyView childList;
    private TextView addButton, countView;
    private ChildRecordAdapter childAdapter;
    private TextView valueText;
    /**
     * The same list object is given to the adapter in the constructor; this class only clears and
     * refills it and never reassigns it.
     */
    List<Stop> childRecords = new ArrayList<>();
    com.cysavex.Models.FormItem formItem;
    private ItemMapper recordConverter = new ItemMapper();
    ItemActionListener actionListener;
    /**
     * Row index flagged by the last failed validation result, or -1 when there is none; bind
     * scrolls to it.
     */
    private int selectedPosition = -1;
    // Stops the parent list from taking over drags inside the child list.
    RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            int action = e.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
            }
            // Returning false still lets the child list handle the move itself once the parent has
            // been told not to intercept.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    public ChildRecordHolder(View itemView, boolean editable) {
        super(itemView, editable);
        mandatoryIcon = itemView.findViewById(R.id.mandatoryIcon);
        valueText = itemView.findViewById(R.id.textValueWidgetValue);
        childList = itemView.findViewById(R.id.rvChildRecordList);
        childAdapter = new ChildRecordAdapter(childRecords);
        childList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        childList.setAdapter(childAdapter);
        addButton = itemView.findViewById(R.id.btnAddChildRecord);
        if (AppHelpers.isCustomOs()){
            promptView.setTypeface(Typeface.DEFAULT_BOLD);
            promptView.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
        }
        countView = itemView.findViewById(R.id.tvChildCount);
    }

    /**
     * Runs after the next layout pass via post, because computeListHeight measures laid-out row
     * views. With more than three records the list is fixed to the height of the first three rows
     * and scrolls inside; otherwise it wraps its content. Example: rows of 120 px give a fixed
     * list height of 360 px.
     */
    final void adjustListHeight() {
        childList.post(new Runnable() {
            @Override
            public void run() {
                if (childList.getRecyclerView().getAdapter().getItemCount() > 3) {
                    ViewGroup.LayoutParams layoutParams = childList.getRecyclerView().getLayoutParams();
                    layoutParams.height = computeListHeight();
                    childList.getRecyclerView().setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = childList.getRecyclerView().getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    childList.getRecyclerView().setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Reads the child form definition named by the widget into formItem, opening and closing a
     * data manager for this single lookup. It must run before updateEmptyState or any click
     * handler, since they all dereference formItem.
     */
    private void refreshRecord(ChildRecordsField widget) {
        AndromedaDataManager dataManager = new AndromedaDataManager(itemView.getContext());
        dataManager.initCacheHelper();
        formItem = dataManager.getStoredForm(widget.getChildForm());
        dataManager.close();
    }

    /**
     * Reads the value as an array of uid strings. A value that is not an array yields an empty
     * list, and an error partway through keeps the entries read before it.
     */
    private List<String> parseStringList(ChildRecordsField widget) {
        List<String> stringList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(widget.getValue());
            for (int i = 0; i < jsonArray.length(); i++) {
                stringList.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringList;
    }

    /**
     * Reads the value as an array of objects and collects each "id" in order. Objects without "id"
     * are skipped, and a parse error keeps the ids read so far.
     */
    private List<String> parseIdList(ChildRecordsField widget) {
        List<String> stringList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(widget.getValue());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                if (jsonObject.has("id")) {
                    stringList.add(jsonObject.optString("id"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringList;
    }

    /**
     * Acts only when a limit type is set and the restriction mode is not the default; otherwise
     * the button keeps the state bind gave it. In show-inline mode the button is shown only while
     * editable, a limit is set and the count is below it; in any other mode only its enabled flag
     * changes. Example: a limit of 3 with 2 records shows or enables it, and with 3 records hides
     * or disables it.
     */
    private void updateAddButton(ChildRecordsField childField, int size) {
        if (!CommonUtils.isBlank(childField.getRecordLimitType())) {
            if (!childField.getRestrictionMode().equals(ChildRecordsField.DEFAULT_RESTRICTION_MODE)) {
                if (childField.getRestrictionMode().equals(ChildRecordsField.DEFAULT_SHOW_INLINE)) {
                    addButton.setEnabled(true);
                    addButton.setVisibility(editable && childField.getRecordLimit() != ChildRecordsField.DEFAULT_RECORD_LIMIT &&
                            size < childField.getRecordLimit() ? View.VISIBLE : View.GONE);
                } else {
                    addButton.setEnabled(childField.getRecordLimit() == ChildRecordsField.DEFAULT_RECORD_LIMIT ||
                            size >= childField.getRecordLimit() ? false : true);
                }

            }
        }
    }

    /**
     * Decides the value's layout from its first element only: ["a","b"] is plain and [{"id":"a"}]
     * is not. An empty array or an unparseable value counts as plain.
     */
    private boolean isPlainList(ChildRecordsField widget) {
        try {
            JSONArray array = new JSONArray(widget.getValue());
            if (array.length() > 0) {
                return !(array.get(0) instanceof JSONObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Rebuilds childRecords from the store in one of two ways, depending on whether the value
     * holds plain uids or id objects, then appends the record count to the prompt (for example
     * "Parts: 2") and refreshes the adapter.
     */
    final void loadChildRecords(ChildRecordsField widget, Context context) {
        List<Stop> childItems = new ArrayList<>();
        if (isPlainList(widget)) {
            AndromedaDataManager dataManager = new AndromedaDataManager(context);
            dataManager.initCacheHelper();
            List<String> stringList = parseStringList(widget);
            List<AssetFormObject> recordList = dataManager.getFormRecordsByUids(widget.getChildForm(), stringList);
            dataManager.close();
            childItems = recordConverter.convertAll(recordList);
            childRecords.clear();
            if (editable) {
                retainOrderedRecords(childItems, stringList);
                childRecords.addAll(childItems);
                ValidationResult result = widget.getValidationResult();
                // Any status other than 1 counts as a failure here, and its index becomes the
                // highlighted row that bind later scrolls to.
                if (result != null && result.status != 1) {
                    childAdapter.setSelectedRecord(result.index);
                    selectedPosition = result.index;
                } else {
                    childAdapter.setSelectedRecord(-1);
                    selectedPosition = -1;
                }
            } else {
                // Read-only records skip the reordering, so they appear in the order the store
                // returns them.
                childAdapter.setDeleteListener(null);
                for (Stop stop : childItems) {
                    stop.setVisited(true);
                    childRecords.add(stop);
                }
            }
        } else {
            AndromedaDataManager dataManager = new AndromedaDataManager(context);
            dataManager.initCacheHelper();
            List<String> stringList = parseIdList(widget);
            // Editable forms list draft child records and read-only forms list saved ones,
            // filtered by the ids taken from the value.
            String status = editable ? "DRAFT" : "SAVED";
            List<AssetFormObject> recordList = dataManager.getRecordsByFormAndStatus(widget.getChildForm(), status, stringList);
            dataManager.close();
            childItems = recordConverter.convertAll(recordList);
            childRecords.clear();
            if (editable) {
                retainOrderedRecords(childItems, stringList);
                childRecords.addAll(childItems);
                ValidationResult result = widget.getValidationResult();
                if (result != null && result.status != 1) {
                    childAdapter.setSelectedRecord(result.index);
                    selectedPosition = result.index;
                } else {
                    childAdapter.setSelectedRecord(-1);
                    selectedPosition = -1;
                }
            } else {
                childAdapter.setDeleteListener(null);
                for (Stop stop : childItems) {
                    stop.setVisited(true);
                    childRecords.add(stop);
                }
            }
        }
        if (childItems != null) {
            if(childItems.size() > 0) {
                promptView.setText(widget.getPrompt()+": "+String.valueOf(childItems.size()));
                // The count view is hidden in every branch; the count reaches the user through the
                // prompt text instead.
                countView.setVisibility(View.GONE);
                countView.setText("Count: "+String.valueOf(childItems.size()));
            }else{
                promptView.setText(widget.getPrompt());
                countView.setVisibility(View.GONE);
            }
        } else {
            promptView.setText(widget.getPrompt());
            countView.setVisibility(View.GONE);
        }
        childAdapter.notifyDataSetChanged();
        // Runs after bind has already set the add button, so these limit rules override that
        // default.
        updateAddButton(widget, childRecords.size());
    }

    /**
     * Removes every occurrence of visitId from the stored id array and writes the result back. A
     * value that is not a valid array is treated as empty. Plain entries are compared and rewritten
     * as strings; object entries are compared by their "id" field and kept as objects.
     */
    final void removeChildRecord(String visitId, BaseWidget widget) {
        if (CommonUtils.isBlank(visitId)) {
            return;
        }
        try {
            JSONArray jsonArray;
            if (CommonUtils.isValidJsonArray(widget.getValue())) {
                jsonArray = new JSONArray(widget.getValue());
            } else {
                jsonArray = new JSONArray();
            }
            JSONArray updated = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                Object entry = jsonArray.opt(i);
                boolean isObject = entry instanceof JSONObject;
                String entryId = isObject ? ((JSONObject) entry).optString("id") : jsonArray.optString(i);
                if (!entryId.equals(visitId)) {
                    updated.put(isObject ? entry : jsonArray.optString(i));
                }
            }
            widget.setValue2(updated.toString());
            notifyValueChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports this holder's adapter position to the data source, if one is attached, after the
     * value has been rewritten.
     */
    private void notifyValueChanged() {
        if (dataSource != null) {
            dataSource.onEntryValueChanged(getAdapterPosition());
        }
    }

    /**
     * Rebuilds recordList in the order of orderedIds, keeping for each id the first record with
     * that uid. Records whose uid is not listed are dropped, and an id listed twice adds its
     * record twice. Example: ids [b, a] with records [a, b, c] give [b, a]. With null orderedIds
     * the list ends up empty.
     */
    private void retainOrderedRecords(List<Stop> recordList, List<String> orderedIds) {
        List<Stop> outerList = new ArrayList<>();
        if (orderedIds != null && recordList != null) {
            for (String id : orderedIds) {
                for (Stop stop : recordList) {
                    if (stop.getUid().equals(id)) {
                        outerList.add(stop);
                        break;
                    }
                }
            }
        }
        recordList.clear();
        recordList.addAll(outerList);
    }

    // Sums the heights of at most the first three visible rows.
    private int computeListHeight() {
        int height = 0;
        int listHeight = 3;
        // This branch only matters for fewer than three items; adjustListHeight calls this method
        // only when there are more than three.
        if (childList.getRecyclerView().getLayoutManager().getItemCount() < listHeight) {
            listHeight = childList.getRecyclerView().getChildCount();
        }
        View itemView;
        for (int i = 0; i < listHeight; i++) {
            itemView = childList.getRecyclerView().getLayoutManager().getChildAt(i);
            height += itemView.getHeight();
        }
        return height;
    }

    /**
     * A status of 0 shows the result message and passes true to the empty view's compact title.
     * Any other result, or none, passes false and hides the message. formItem must already be
     * loaded.
     */
    final void updateEmptyState(ValidationResult result) {
        if (validationView != null) {
            if (result != null && result.status == 0) {
                validationView.setText(result.message);
                validationView.setVisibility(View.VISIBLE);
                childList.getEmptyView().showCompactTitle("No " + formItem.getFormName() + " records added", true);
            } else {
                childList.getEmptyView().showCompactTitle("No " + formItem.getFormName() + " records added", false);
                validationView.setVisibility(View.GONE);
            }
        } else {
            childList.getEmptyView().showCompactTitle("No " + formItem.getFormName() + " records added", false);
        }
        // On the custom OS the mandatory icon and validation text are always hidden.
        if (AppHelpers.isCustomOs()) {
            mandatoryIcon.setVisibility(View.GONE);
            if (validationView != null) {
                validationView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bind(BaseWidget widget) {
        // The add button and delete icons are first set from editability alone; loadChildRecords
        // later narrows the add button through updateAddButton.
        super.bind(widget);
        if (!editable) {
            addButton.setVisibility(View.GONE);
            childAdapter.setShowDelete(false);
        } else {
            addButton.setVisibility(View.VISIBLE);
            childAdapter.setShowDelete(true);
        }
        childList.getRecyclerView().addOnItemTouchListener(touchListener);
        boolean isEmpty = widget.isEmpty();
        setMandatoryState(widget.isRequired(), isEmpty);
        bindValueText(widget.getDisplayValue(editable), isEmpty,
                WidgetHints.getPlaceHolderText(Cysavex.getContext(), widget),
                WidgetHints.getReadonlyPlaceHolderText(Cysavex.getContext(), widget), valueText);
        ChildRecordsField childRecordsField = (ChildRecordsField) widget;
        loadChildRecords(childRecordsField, itemView.getContext());
        // Loaded after the records and before updateEmptyState, which reads the form name from
        // formItem.
        refreshRecord(childRecordsField);
        addButton.setText(R.string.add);
        childList.getEmptyView().showWithDescriptions("",
                Cysavex.getContext().getString(R.string.empty_screen_my_tasks_description),
                "", 0);
        updateEmptyState(widget.getValidationResult());
        childList.getEmptyView().getFabButton().show();
        childAdapter.setClickListener(new DeleteListener() {
            @Override
            public void onDeleted(int i) {
                // Row tap handler: hands the tapped record, the child form and this field's
                // position to the action listener so it can open the record.
                Stop stop = childRecords.get(i);
                // Placeholder records with this status are not opened.
                if ("TEMP_CHILD_RECORD".equals(stop.getAssetFormObject().getStatus())) {
                    return;
                }
                if (actionListener != null) {
                    actionListener.onItemAction(stop, formItem,
                            new WidgetPosition(getPosition(), getGroupIndex(), widget), i);
                }
            }
        });
        childAdapter.setDeleteListener(new RemoveItemListener(this, widget));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    // The child form is re-read before opening so the listener gets a current
                    // definition, along with the current record count.
                    refreshRecord((ChildRecordsField) widget);
                    actionListener.onItemOpened(formItem, new WidgetPosition(getPosition(), getGroupIndex(), widget), childAdapter.getItemCount());
                }
            }
        });
        adjustListHeight();
        // Scroll target: the validation-flagged row if there is one; otherwise the indent holder's
        // count, used only when it is a valid row index. Example: a count of 2 with 5 rows scrolls
        // to row 2, while a count of 5 with 5 rows does not scroll.
        if (selectedPosition > -1) {
            childList.getRecyclerView().scrollToPosition(selectedPosition);
        } else {
            if (widget.getIndentHolder() != null && widget.getIndentHolder().getCount() > -1) {
                if (childAdapter.getItemCount() > widget.getIndentHolder().getCount()) {
                    childList.getRecyclerView().scrollToPosition(widget.getIndentHolder().getCount());
                }
            }
        }
    }

    public void setListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

}
