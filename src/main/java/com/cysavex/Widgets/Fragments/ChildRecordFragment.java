/*
 * Shows a form widget's child records as a list, keeping the widget value as a JSON array of child
 * record ids that are either plain strings or objects with an "id" key. reloadRecords reads that
 * array, fetches the matching rows through AndromedaDataManager, maps them to Stop items, and then
 * refreshes the adapter and the add button. It runs from onResume, so ids added in
 * onActivityResult are shown on return from the child form. Adding a record and tapping a row both
 * open ActForm with request code 2101. Deleting removes the row and its id, and recordIdsJson is
 * what saveValue hands to the form host.
 */
package com.cysavex.Widgets.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cysavex.Acts.ActForm;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.FormItem;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.cysavex.custom.AxListWithEmptyView;

import app.adapters.ChildRecordAdapter;
import app.actionmode.ItemActionListener;
import app.base.DeleteListener;
import app.base.FormInfo;
import app.database.AndromedaDataManager;
import app.form.widget.ChildRecordsField;
import app.mapper.ItemMapper;
import app.model.Stop;
import app.util.CommonUtils;
import app.form.state.FormUtils;
import form.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildRecordFragment extends WidgetFragment<ChildRecordsField> {
	
	private Button addButton;
	private AxListWithEmptyView recordList;
	private ChildRecordAdapter recordAdapter;
	/**
	 * Backing list handed to the adapter in initAdapters; reloadRecords clears and refills it, and
	 * the delete listener indexes it by adapter position.
	 */
	private List<Stop> records = new ArrayList<>();
	private ItemMapper recordMapper = new ItemMapper();
	private FormItem formDefinition;
	private FormInfo parentHost;
	/**
	 * JSON array string that saveValue passes to the form host; it is copied from the widget value
	 * in reloadRecords and rebuilt by removeRecordId and onActivityResult.
	 */
	private String recordIdsJson = "";
	private ItemActionListener deleteHandler;
	private TextView emptyMessage;
	
	/**
	 * Returns without touching the button when no limit type is set or the restriction mode is the
	 * default. In show-inline mode the button stays enabled and is hidden at the limit; in the
	 * other mode it stays visible and is disabled instead. With a limit of 3, two records keep it
	 * usable and a third hides or disables it; a limit equal to DEFAULT_RECORD_LIMIT hides or
	 * disables it at any count.
	 */
	private void updateAddButton(int recordCount) {
		if (CommonUtils.isBlank(widget.getRecordLimitType()) ||
			widget.getRestrictionMode().equals(ChildRecordsField.DEFAULT_RESTRICTION_MODE)) {
			return;
		}
		boolean showMode = widget.getRestrictionMode().equals(ChildRecordsField.DEFAULT_SHOW_INLINE);
		
		if (showMode) {
			addButton.setEnabled(true);
			addButton.setVisibility(widget.getRecordLimit() == ChildRecordsField.DEFAULT_RECORD_LIMIT || recordCount >= widget.getRecordLimit()
					? View.GONE : View.VISIBLE);
		} else {
			addButton.setEnabled(widget.getRecordLimit() != ChildRecordsField.DEFAULT_RECORD_LIMIT && recordCount < widget.getRecordLimit());
		}
	}
	
	/**
	 * Decides the id format by looking only at the first element: a non-object there means a
	 * legacy id list. Unparsable JSON and an empty array also count as legacy, so "[]" takes the
	 * legacy path in reloadRecords.
	 */
	private boolean isLegacyIdList()
	{
		try
		{
			JSONArray arr = new JSONArray(widget.getValue());
			if (arr.length() > 0)
				return !(arr.get(0) instanceof JSONObject);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Reads every element as a string id; on a parse error it returns the ids gathered so far,
	 * which is an empty list when the value is not a JSON array.
	 */
	private List<String> parseIdList() {
		List<String> ids = new ArrayList<>();
		try
		{
			JSONArray arr = new JSONArray(widget.getValue());
			for (int i = 0; i < arr.length(); i++)
			{
				ids.add(arr.getString(i));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return ids;
	}
	
	/**
	 * Collects the "id" of each object element and skips objects without one. Each element is cast
	 * to JSONObject, so this fits only values that isLegacyIdList reports as non-legacy.
	 */
	private List<String> parseRecordIds() {
		List<String> ids = new ArrayList<>();
		try
		{
			JSONArray arr = new JSONArray(widget.getValue());
			for (int i = 0; i < arr.length(); i++)
			{
				JSONObject record = (JSONObject) arr.get(i);
				if (record.has("id"))
					ids.add(record.optString("id"));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return ids;
	}
	
	/**
	 * Opens a data manager for a single lookup of the parent object by row id and closes it again;
	 * the result may be null, and callers check for that.
	 */
	private AssetFormObject loadParentObject(long rowId) {
		AndromedaDataManager dataManager = new AndromedaDataManager(getActivity());
		dataManager.open();
		AssetFormObject parent = dataManager.getAssetFormObject(rowId);
		dataManager.close();
		return parent;
	}
	
	/**
	 * Both branches have the same shape and differ only in how ids are parsed and fetched. Legacy
	 * ids go through getRecordsByIds; object ids go through getRecordsByStatus, with DRAFT in
	 * modify mode and SAVED otherwise. In modify mode the items follow widget-value order and the
	 * adapter selects the index from widget.validate(), or -1 when the status is 1. In any other
	 * mode deletion is switched off and every item is marked visited, which turns validations off
	 * when a row is opened.
	 */
	private void reloadRecords() {
		// Resets the pending value to the stored one, so a later saveValue writes back what was
		// loaded unless it changes again.
		recordIdsJson = widget.getValue();
		List<AssetFormObject> loadedRecords = new ArrayList<>();
		if (isLegacyIdList())
		{
			AndromedaDataManager dataManager = new AndromedaDataManager(getActivity());
			dataManager.open();
			List<String> ids = parseIdList();
			loadedRecords = dataManager.getRecordsByIds(widget.getChildForm(), ids);
			dataManager.close();
			List<Stop> items = recordMapper.convertAll(loadedRecords);
			records.clear();
			if ("ACTION_MODIFY".equals(action))
			{
				sortRecordsByOrder(items, ids);
				records.addAll(items);
				ValidationResult res = widget.validate();
				if (res.status == 1)
					recordAdapter.setSelectedRecord(-1);
				else
					recordAdapter.setSelectedRecord(res.index);
				onDataChanged();
			} else
			{
				recordAdapter.setDeleteListener(null);
				for (Stop item : items)
				{
					item.setVisited(true);
					records.add(item);
				}
			}
		}
		else
		{
			AndromedaDataManager dataManager = new AndromedaDataManager(getActivity());
			dataManager.open();
			List<String> ids = parseRecordIds();
			String status = "ACTION_MODIFY".equals(action) ? "DRAFT" : "SAVED";
			loadedRecords = dataManager.getRecordsByStatus(widget.getChildForm(), status, ids);
			dataManager.close();
			List<Stop> items = recordMapper.convertAll(loadedRecords);
			records.clear();
			if ("ACTION_MODIFY".equals(action))
			{
				sortRecordsByOrder(items, ids);
				records.addAll(items);
				ValidationResult res = widget.validate();
				if (res.status == 1)
					recordAdapter.setSelectedRecord(-1);
				else
					recordAdapter.setSelectedRecord(res.index);
				onDataChanged();
			} else
			{
				recordAdapter.setDeleteListener(null);
				for (Stop item : items)
				{
					item.setVisited(true);
					records.add(item);
				}
			}
		}
		// The adapter and the add button are refreshed after either branch, and the new record
		// count drives the limit check.
		recordAdapter.notifyDataSetChanged();
		updateAddButton(records.size());
	}
	
	/**
	 * Rebuilds the id array without any entry whose id equals idToRemove, and keeps each remaining
	 * entry in its original form. For ["a","b","a"] and "a" the result is ["b"]. A value that is
	 * not a valid JSON array is treated as empty and saves "[]"; a blank id returns early without
	 * saving.
	 */
	private void removeRecordId(String idToRemove) {
		if (CommonUtils.isBlank(idToRemove)) {
			return;
		} else
		{
			JSONArray array;
			try
			{
				if (CommonUtils.isValidJsonArray(widget.getValue()))
					array = new JSONArray(widget.getValue());
				else
					array = new JSONArray();
				
				JSONArray newJsonArray = new JSONArray();
				for (int i = 0; i < array.length(); i++) {
					Object entry = array.opt(i);
					boolean isObject = entry instanceof JSONObject;
					String entryId = isObject ? ((JSONObject) entry).optString("id") : array.optString(i);
					if (!entryId.equals(idToRemove))
						newJsonArray.put(isObject ? entry : array.optString(i));
				}
				// saveValue sends recordIdsJson to the form host, so the field must be set first.
				recordIdsJson = newJsonArray.toString();
				saveValue();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		onDataChanged();
	}
	
	/**
	 * Replaces the contents of the passed list with the items whose uid appears in order,
	 * following that order; items whose uid is absent from order are dropped. For order ["b","a"]
	 * and items [a, b, c] the list becomes [b, a]. The parameter hides the field of the same name,
	 * so only the passed list changes.
	 */
	private void sortRecordsByOrder(List<Stop> records, List<String> order) {
		List<Stop> ordered = new ArrayList<>();
		if (order != null && records != null)
		{
			for (String id : order)
			{
				for (Stop stop : records)
				{
					final String idString = stop.getUid();
					if (idString.equals(id))
					{
						ordered.add(stop);
						break;
					}
				}
			}
		}
		records.clear();
		records.addAll(ordered);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 2101 && action.equals("ACTION_MODIFY")){
			if(resultCode == Activity.RESULT_OK || resultCode == 1){
				final String id = data.getStringExtra("com.cysavex.DATA_CHILD_RECORD_FORM_OBJECT");
				
				JSONArray array;
				try {
					if(CommonUtils.isValidJsonArray(widget.getValue()))
						array = new JSONArray(widget.getValue());
					else
						array = new JSONArray();
					
					JSONObject object = new JSONObject();
					for(int i = 0;i < array.length();i++){
						object.put(array.optString(i),"");
					}
					object.put(id,"");
					Iterator<String> iterator = object.keys();
					JSONArray newJsonArray = new JSONArray();
					while (iterator.hasNext()) {
						String key = iterator.next();
						newJsonArray.put(key);
					}
					recordIdsJson = newJsonArray.toString();
					saveValue();
					onDataChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	protected void initAdapters() {
		// The host activity must implement both ItemActionListener and FormInfo, or these casts
		// throw ClassCastException.
		deleteHandler = (ItemActionListener) getActivity();
		parentHost = (FormInfo) getActivity();
		recordAdapter = new ChildRecordAdapter(records);
		LinearLayoutManager viewManager = new LinearLayoutManager(getActivity());
		recordList.setLayoutManager(viewManager);
		recordList.setAdapter(recordAdapter);
	}
	
	@Override
	public void onResume() {
		// Reloading before super.onResume makes the list reflect ids written while the child form
		// was open; it relies on the adapter that initAdapters built.
		reloadRecords();
		super.onResume();
	}
	
	@Override
	protected void setListeners() {
		// Row taps arrive through this DeleteListener, and onDeleted opens the tapped record in
		// ActForm.
		recordAdapter.setClickListener(new DeleteListener() {
			
			@Override
			public void onDeleted(int position) {
				Stop stop = records.get(position);
				if ("TEMP_CHILD_RECORD".equals(stop.getAssetFormObject().getStatus()))
				{
					// Temporary records are not opened
				} else
				{
					AssetFormObject parent = loadParentObject(parentHost.getRecordId());
					AssetFormObject target = stop.getAssetFormObject();
					FormItem form = formDefinition;
					Intent intent = new Intent(getActivity(), ActForm.class);
					intent.setAction("com.cysavex.ACTION_ADD_CHILD_RECORD");
					intent.putExtra("IS_DRAFT", true);
					// The serial number sent to the child form is 1-based, so the first row sends
					// 1.
					intent.putExtra("com.cysavex.extras.SRNO", position + 1);
					intent.putExtra("com.cysavex.ARG_MODIFY", "ACTION_MODIFY".equals(action));
					
					// Without a loaded form definition or parent object the tap does nothing.
					if (form != null && parent != null)
					{
						intent.putExtra("com.cysavex.extras.FORM_ID", form.getFormId());
						intent.putExtra("com.cysavex.extras.PARENT_ASSET_OBJECT_UID", parent.getUid());
						// Items marked visited in reloadRecords open with validations off.
						intent.putExtra("com.cysavex.extras.SHOW_VALIDATIONS", !stop.isVisited());
						intent.putExtra("ASSET_FORM_OBJECT", target);
						startActivityForResult(intent, 2101);
					}
				}
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActForm.class);
				intent.putExtra("IS_DRAFT", false);
				intent.putExtra("com.cysavex.extras.FORM_ID", formDefinition.getFormId());
				// Pushes the current widget value to the form host before the child form opens.
				formHost.applyWidgetValue(widget.getValue(), widgetIndex);
				AssetFormObject parent = loadParentObject(parentHost.getRecordId());
				if (parent == null)
					return;
				intent.putExtra("com.cysavex.extras.PARENT_ASSET_OBJECT_UID", parent.getUid());
				intent.putExtra("com.cysavex.extras.SHOW_VALIDATIONS", showValidations);
				if(CommonUtils.isValidJsonArray(widget.getValue())){
					JSONArray jsonArray = null;
					try {
						jsonArray = new JSONArray(widget.getValue());
						// The serial number for a new record is the current id count plus one, so
						// with two ids stored it is 3. No serial number is sent when the value is
						// not a valid JSON array.
						intent.putExtra("com.cysavex.extras.SRNO",(jsonArray.length()+1));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				intent.setAction("com.cysavex.ACTION_ADD_CHILD_RECORD");
				
				if(formDefinition == null)
				{
					Toast.makeText(getActivity(), "Child Record Form not found", Toast.LENGTH_SHORT).show();
					return;
				}
				startActivityForResult(intent, 2101);
			}
		});
		recordAdapter.setDeleteListener(new ChildRecordAdapter.OnDeleteListener()
		{
			@Override
			public void onDeleteClick(int position)
			{
				Stop stop = records.get(position);
				// When the widget names a delete function, the host's ItemActionListener decides;
				// a false result cancels the delete, and a missing handler lets it go ahead.
				if (CommonUtils.isBlank(widget.getDeleteFunction())== false)
				{
					boolean delete = true;
					if (deleteHandler != null)
						delete = (boolean) deleteHandler.onItemResult(widget.getDeleteFunction(),position, stop.getUid());
					if (delete == false)
						return;
				}
				
				AndromedaDataManager dataManager = new AndromedaDataManager(getActivity());
				dataManager.open();
				
				if(Cysavex.logCat) Log.d(AndromedaDataManager.logTag, "onDelete");
				
				// The database row is deleted first. The stop is then passed alone to
				// saveDraftFormsWithTag, tagged with the form's asset form id.
				dataManager.deleteRecordByUid(stop.getUid());
				
				List<Stop> stops = new ArrayList<>();
				stops.add(stop);
				dataManager.saveDraftFormsWithTag(stops, formDefinition.getAssetFormId() + "");
				dataManager.close();
				// The id leaves the stored JSON before the list item is removed, and the remaining
				// rows are renumbered from the removed position. reloadRecords then rebuilds the
				// list from the stored value.
				removeRecordId(stop.getUid());
				records.remove(position);
				FormUtils.updateRecordNumbers(formDefinition, records, position);
				reloadRecords();
				recordAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected void findViews() {
		View rootView = getView();
		// Throws if called before the fragment's view exists, because every lookup below depends
		// on it.
		if(rootView == null)
			throw new RuntimeException("View can't be null");
		
		addButton = (Button) rootView.findViewById(R.id.btnAddChildRecord);
		recordList = (AxListWithEmptyView) rootView.findViewById(R.id.rvChildRecordList);
		FrameLayout noEntryView = (FrameLayout) rootView.findViewById(R.id.flNoChildRecordsFound);
		emptyMessage = (TextView) rootView.findViewById(R.id.tvMessage);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.widget_fragment_child_record;
	}
	
	@Override
	public void saveValue() {
		// After the base save the host receives recordIdsJson, not widget.getValue(), so changes
		// made by removeRecordId and onActivityResult are what get stored.
		super.saveValue();
		formHost.applyWidgetValue(recordIdsJson, widgetIndex);
	}
	
	@Override
	protected void bindWidget() {
		super.bindWidget();
		if (hasPendingChanges())
		{
			emptyMessage.setText("Tap button below to add");
		} else
		{
			emptyMessage.setVisibility(View.GONE);
		}
		// The child form definition loaded here is used for the empty-view text, the add button
		// label, the intents and record renumbering.
		AndromedaDataManager dataManager = new AndromedaDataManager(getActivity());
		dataManager.open();
		formDefinition = dataManager.getForm(widget.getChildForm());
		dataManager.close();
		recordList.showEmptyViewWithDescription(getString(R.string.empty_screen_child_records,formDefinition.getFormName()),
				"",
				"",
				R.drawable.form_empty_page);
		recordList.getEmptyView().getFabButton().setVisibility(View.GONE);
		addButton.setText(String.format("Add %s",!CommonUtils.isBlank(formDefinition.getClientTitle()) ? formDefinition.getClientTitle() : formDefinition.getFormName()));	

		// Display mode hides the add button and the delete controls. In other modes the add flow
		// opens by itself only when there are no ids and no help text: a non-empty array or a help
		// text returns early, and an unparsable value opens the form when help text is blank.
		if ("ACTION_DISPLAY".equals(action))
		{
			addButton.setVisibility(View.GONE);
			recordAdapter.setShowDelete(false);
		} else
		{
			recordAdapter.setShowDelete(true);
			try
			{
				JSONArray array = new JSONArray(widget.getValue());
				if (array.length() > 0)
					return;
				if (CommonUtils.isBlank(widget.getHelpText()) == false)
					return;
				// Reaching this check means the array is empty and the help text is blank.
				if (array.length() == 0 || CommonUtils.isBlank(widget.getHelpText()))
				{
					addButton.performClick();
					return;
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				if (CommonUtils.isBlank(widget.getHelpText()))
				{
					addButton.performClick();
					return;
				}
			}
		}
		return;
	}
	
	private void onDataChanged(){

	}
}
