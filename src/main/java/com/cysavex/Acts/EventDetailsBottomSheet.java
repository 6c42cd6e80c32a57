/*
 * Bottom sheet that shows a calendar event's detail fields and offers the workflow actions linked
 * to its record. onCreateView inflates the layout and calls setupViews, which reads the event from
 * the arguments, looks up the stored record and starts a record fetch behind a blocking progress
 * dialog. It then fills the list from the event's JSON fields array. The fetch callback caches the
 * fetched record and reloads the actions into the actions list and the actionsByTitle map.
 * showActionsMenu lists those action names. onMenuItemClick maps the picked name back to an
 * action, reuses or builds a task uuid for it, and opens the workflow screen.
 */
package com.cysavex.Acts;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.R;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.CalendarEvent;
import com.cysavex.Models.FormItem;
import com.cysavex.Models.ResponseData;
import com.cysavex.Models.TaskRecord;
import com.cysavex.Models.WorkflowInstance;
import com.cysavex.Utilities.audiorecorder.Cysavex;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.adapters.FormAdapter;
import app.base.ItemInfo;
import app.database.AndromedaDataManager;
import app.mapper.PlaceMapper;
import app.repository.TaskRepository;
import app.repository.TaskRepositoryImpl;
import app.util.AppHelpers;
import app.util.CommonUtils;
import app.util.WidgetFactory;
import app.core.callbacks.ErrorHandler;
import app.core.callbacks.TaskHandler;
import app.form.state.FormUtils;
import app.core.response.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailsBottomSheet extends BottomSheetDialogFragment implements PopupMenu.OnMenuItemClickListener {
    private ImageView closeButton;
    private TextView titleView;
    private ImageView actionsButton;

    private RecyclerView recyclerView;
    private FormAdapter adapter;
    /**
     * Actions in menu order. The list is updated in place, so showActionsMenu always reads the
     * most recent load.
     */
    private List<ResponseData> actions = new ArrayList<>();
    /**
     * Maps a menu title back to its action. Entries are only added or replaced, never removed, and
     * a later action with the same name replaces an earlier one.
     */
    private Map<String, ResponseData> actionsByTitle = new HashMap<>();
    private LinearLayoutManager layoutManager;
    private CalendarEvent event;
    /**
     * The numeric form id taken from the event; refreshActions uses it to load the stored actions.
     */
    private long eventId;
    private String formUuid;
    private AssetFormObject activeForm;
    private TaskRepository formDownloader = new TaskRepositoryImpl();
    /**
     * Comes from the FORCE_DOWNLOAD argument, defaulting to false, and is passed unchanged to
     * fetchRecord.
     */
    private boolean forceDownload;
    private FormItem savedEvent;

    /**
     * Opens a data manager, reads the form summaries stored for the id, removes hidden entries
     * from that list in place, closes the manager and returns the filtered list. initCacheHelper
     * must run before the query.
     */
    private List<ResponseData> loadActions(long formId) {
        AndromedaDataManager dm = new AndromedaDataManager(Cysavex.getContext());
        dm.initCacheHelper();
        List<ResponseData> visibleActions = dm.getFormSummariesForAsset(formId);
        FormUtils.removeHiddenItems(visibleActions);
        dm.close();
        return visibleActions;
    }

    private void setupViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.expandable_listview);
        titleView = (TextView) view.findViewById(R.id.textView_event_title);
        closeButton = (ImageView) view.findViewById(R.id.imageView_close);
        actionsButton = (ImageView) view.findViewById(R.id.imageView_actions);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar4);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // The event argument is required: the code after this block reads event and formUuid
        // without checking that this branch ran.
        if (getArguments() != null && getArguments().containsKey("com.cysavex.extras.EVENT_OBJECT")) {
            event = (CalendarEvent) getArguments().getSerializable("com.cysavex.extras.EVENT_OBJECT");
            // When the title is blank, the event name is shown instead.
            titleView.setText(CommonUtils.isBlank(event.getTitle())?event.getEventName():event.getTitle());
            Bundle bundle = getArguments();
            eventId = event.getFormId();
            formUuid = event.getAssetFormId();
            forceDownload = bundle.getBoolean("com.cysavex.extras.FORCE_DOWNLOAD", false);
            AndromedaDataManager dm2 = new AndromedaDataManager(getActivity());
            dm2.initCacheHelper();
            dm2.getStoredForm(eventId);
            // The locally stored record. It is later used to build action payloads and is replaced
            // when cacheForm accepts a fetched record.
            activeForm = dm2.getRecordByUid(formUuid);
            dm2.close();
        }
        // The fetch starts before the click listeners are attached. Its callback fills the actions
        // later, so the actions menu is empty until the fetch has loaded.
        downloadForm(formUuid);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        actionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionsMenu();
            }
        });
        // If the details string is not valid JSON or has no fields array, the exception is only
        // printed and field_items stays null when it reaches parseWidgets.
        JSONArray field_items = null;
        try {
            field_items = new JSONObject(event.getDetails()).getJSONArray("fields");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter = new FormAdapter(WidgetFactory.parseWidgets(field_items));
        recyclerView.setAdapter(adapter);
    }

    /**
     * When the store returns null, the previous actions are kept; otherwise the list is replaced
     * in place. The title map is then refreshed from whichever list is current.
     */
    private void refreshActions() {
        List<ResponseData> newActions = loadActions(eventId);
        if (newActions != null) {
            actions.clear();
            actions.addAll(newActions);
        }
        for (ResponseData m : actions) {
            actionsByTitle.put(m.getItemName(), m);
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then asks the repository to fetch the
     * record under a fresh random task id. The callback's map methods convert data, and its handle
     * methods update the UI. mapResult caches the record and returns null when the record has no
     * fields. If that null reaches handleResult, onFormLoaded reports the data as unavailable.
     */
    private void downloadForm(String formClassUid) {
        // Every success and error path below dismisses this dialog, so none of them leaves it on
        // screen.
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading");
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);
        progress.show();

        String taskId = UUID.randomUUID().toString();
        TaskHandler callback = new TaskHandler() {

            @Override
            public Object mapError(Object data) {
                return passThrough((ApiException) data);
            }

            @Override
            public void handleError(Object data) {
                showError((ApiException) data);
            }

            @Override
            public Object mapResult(Object result) {
                return cacheForm((AssetFormObject) result);
            }

            @Override
            public void handleResult(Object data) {
                onFormLoaded((AssetFormObject) data);
            }

            // Dismisses the progress dialog first. ErrorHandler handles the common errors; of the
            // rest, only AX_NO_OBJECT gets its own dialog, and any other code shows nothing more.
            public void showError(ApiException apiException) {
                progress.dismiss();
                if (ErrorHandler.handleCommonError(apiException, getActivity()))
                    return;
                boolean handled = false;

                // The AX_NO_OBJECT case sets a local flag and shows the error's title and message.
                if ("AX_NO_OBJECT".equals(apiException.getErrorCode())) {
                    handled = true;
                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                    adb.setTitle(apiException.getTitle());
                    adb.setMessage(apiException.getMessage());
                    adb.setNegativeButton("Ok", null);
                    adb.setCancelable(true);
                    adb.show();
                }
            }

            // Accepts the record only when its field value JSON parses to a non-empty array.
            // Unparseable JSON, for example, leaves the array null, and this method returns null.
            public AssetFormObject cacheForm(AssetFormObject form) {
                JSONArray form_field_items = null;
                try {
                    form_field_items = new JSONArray(form.getFieldValueJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An accepted record is saved, becomes activeForm and has its values cached.
                if (form_field_items!=null && form_field_items.length()>0) {
                    form.save(Cysavex.getContext());
                    activeForm = form;

                    try {
                        AndromedaDataManager dm2 = new AndromedaDataManager(Cysavex.getContext());
                        dm2.initCacheHelper();
                        dm2.getStoredForm( activeForm.getAssetFormId());
                        dm2.close();
                        form.cacheValues();
                    } catch (Exception e) {
                        if (e instanceof SQLiteException) {
                            e.printStackTrace();
                        }
                    }
                    return activeForm;
                }
                return null;
            }

            // A null record becomes a built-in AX_NO_OBJECT error, so the user sees the
            // data-unavailable dialog. Otherwise the stored form is looked up through activeForm,
            // which cacheForm must already have set, and kept as savedEvent. The actions are then
            // reloaded and the record is saved again before the manager closes.
            public void onFormLoaded(AssetFormObject form) {
                if (form == null) {
                    ApiException apiException = new ApiException();
                    apiException.setErrorCode("AX_NO_OBJECT");
                    apiException.setTitle("Data not available");
                    apiException.setMessage("Data isn't available to view right now. Connect to Internet and download it again");
                    showError(apiException);
                } else {
                    AndromedaDataManager dm2 = new AndromedaDataManager(Cysavex.getContext());
                    dm2.initCacheHelper();
                    savedEvent = dm2.getStoredForm( activeForm.getAssetFormId());
                    refreshActions();
                    form.save(Cysavex.getContext());

                    dm2.close();
                }
                // Runs on both branches; in the null case showError has already dismissed the
                // dialog once.
                progress.dismiss();
            }

            // Errors are forwarded unchanged to handleError.
            public ApiException passThrough(ApiException apiException) {
                return apiException;
            }

        };
        formDownloader.fetchRecord(formClassUid, taskId, forceDownload, false, callback);
    }

    /**
     * Maps the record to an asset record and creates an action form from it and the action.
     * openWorkflow uses the returned string as the task uuid.
     */
    private String buildPayload(AssetFormObject data, ItemInfo action) {
        return WorkflowInstance.createActionForm(new PlaceMapper().toAssetRecord(data), action);
    }

    /**
     * Dismisses the sheet first, then starts the workflow screen with the uuid under TASK_UUID.
     */
    private void openWorkflow(String formUuid) {
        dismiss();
        Intent intent = new Intent(getActivity(), ActWorkflowInstance.class);
        intent.putExtra("com.cysavex.extras.TASK_UUID", formUuid);
        startActivity(intent);
    }


    /**
     * With at least one loaded action, this pops up a menu anchored on the actions button with one
     * entry per action name. Those titles are matched back to actions through actionsByTitle. With
     * no actions, a dialog says no action is available.
     */
    private void showActionsMenu() {

        final View menuItemView = actionsButton;
        if (actions.size() > 0) {

            PopupMenu popup = new PopupMenu(getActivity(), menuItemView);
            for (ResponseData m : actions) {
                popup.getMenu().add(m.getItemName());
            }
            popup.setOnMenuItemClickListener(this);
            popup.show();
        } else {
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

            adb.setTitle("");
            adb.setMessage("No action available");
            adb.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    return;
                }
            });
            adb.setCancelable(true);
            adb.show();
        }
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View v = inflater.inflate(R.layout.activity_act_event_details, container, false);
        setupViews(v);

        return v;
    }

    /**
     * Does nothing while sync is blocking or when the title matches no action. Returns false in
     * every case.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (!AppHelpers.isSyncBlocking(getActivity())) {
            ResponseData action = actionsByTitle.get(item.getTitle());
            if (action != null) {
                String form_uuid = TaskRecord.lookupFieldValue(action.getItemId(), formUuid);
                // If no stored uuid is found for this action and record, a new payload is built
                // from activeForm instead.
                if (form_uuid == null) {
                    form_uuid = buildPayload(activeForm, action);
                }
                openWorkflow(form_uuid);
            }
        }
        return false;
    }

}
