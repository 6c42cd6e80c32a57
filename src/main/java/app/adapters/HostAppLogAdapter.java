/*
 * Lists activity log entries, each held in a TaskListSettings object, and opens the related task
 * or record when a row is tapped. The fields are read this way: getEmptyText gives the event code,
 * getFilterText the subject name, getRefreshInterval the event time, getFooterLabel a status flag,
 * getStatusFilter the entry kind and getSecondaryLabel the UUID of the task or record.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.ActForm;
import com.cysavex.Acts.ActWorkflowInstance;
import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.TaskListSettings;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.database.AndromedaDataManager;
import app.model.Place;
import app.util.TimeAgoFormatter;

import java.util.ArrayList;

public class HostAppLogAdapter extends RecyclerView.Adapter<HostAppLogAdapter.LogViewHolder> {
	private ArrayList<TaskListSettings> logs;
	private TimeAgoFormatter dateFormatter = new TimeAgoFormatter(Cysavex.getContext());

	public HostAppLogAdapter(ArrayList<TaskListSettings> data) {
		logs = data;
	}

	@Override
	public void onBindViewHolder(LogViewHolder holder, int position) {

		TaskListSettings taskListSettings = logs.get(position);
		holder.bind(taskListSettings);
	}

	@Override
	public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View rowLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_host_app_log, parent, false);

		return new LogViewHolder(rowLayout);
	}

	@Override
	public int getItemCount() {

		// A null list is shown as empty instead of failing.
		if (logs != null) {
			return logs.size();
		} else {
			return 0;
		}
	}

	public class LogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TextView titleText;
		private TextView dateText;
		private TextView statusText;


		public LogViewHolder(View itemView) {
			super(itemView);


			itemView.setOnClickListener(this);
			titleText = itemView.findViewById(R.id.tv_recycler_item_host_app_log_title);
			dateText = itemView.findViewById(R.id.tv_recycler_item_host_app_log_date);
			statusText = itemView.findViewById(R.id.tv_test_version_status);
		}

		public void bind(TaskListSettings taskListSettings) {

			// Builds the title from the subject name plus a verb for the event code, e.g. code
			// "APP_ADDED" with name "Orders" gives "Orders added."; codes not listed leave the
			// title untouched.
			switch (taskListSettings.getEmptyText()) {
				case "APP_ADDED":
					titleText.setText(taskListSettings.getFilterText() + " added.");
					break;

				case "APP_UPDATED":
					titleText.setText(taskListSettings.getFilterText() + " updated.");
					break;

				case "APP_DELETED":
					titleText.setText(taskListSettings.getFilterText() + " deleted.");
					break;

				case "TASK_DONE":

					titleText.setText(taskListSettings.getFilterText() + " task completed.");
					break;

				case "TASK_REJECTED":

					titleText.setText(taskListSettings.getFilterText() + " task rejected.");
					break;

				case "TASK_ASSIGNED":
					titleText.setText(taskListSettings.getFilterText());
					break;

				case "ASSET_CREATED":
					titleText.setText(taskListSettings.getFilterText() + " created.");
					break;
			}

			dateText.setText(dateFormatter.formatElapsed(taskListSettings.getRefreshInterval()));

			// Status "P" hides the status text but keeps its space in the layout; any other value
			// shows it.
			if (taskListSettings.getFooterLabel().equals("P")) {
				statusText.setVisibility(View.INVISIBLE);
			} else {
				statusText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onClick(View view) {
			// The position is read at click time so it matches the list as it is now.
			int positionClicked = getAdapterPosition();

			String dbUUID = logs.get(positionClicked).getSecondaryLabel();
			Context context = view.getContext();

			// Entries of kind "TASK" open the workflow screen with the UUID as the task id. All
			// other entries load the stored record by UUID and open it in the form screen.
			if (logs.get(positionClicked).getStatusFilter() != null && logs.get(positionClicked).getStatusFilter().equals("TASK")) {
				Place place = new Place();

				Intent workflowIntent = new Intent(context, ActWorkflowInstance.class);
				workflowIntent.putExtra("com.cysavex.extras.WIID", place.getKey());
				workflowIntent.putExtra("com.cysavex.extras.TASK_UUID", dbUUID);
				workflowIntent.putExtra("com.cysavex.extras.SHOWING_THIS_ACTIVITY_FROM_LOG", true);
				workflowIntent.putExtra("com.cysavex.extras.CURRENT_TASK_TITLE", place.getType() + ": " + place.getLabel());
				context.startActivity(workflowIntent);


			} else {

				AndromedaDataManager dataManager = new AndromedaDataManager(context);
				// The cache helper must be set up before the lookup, and the manager is closed
				// once the record has been read.
				dataManager.initCacheHelper();

				AssetFormObject asset = dataManager.getRecordByUid(dbUUID);

				dataManager.close();

				Intent formIntent = new Intent(context, ActForm.class);
				formIntent.putExtra("IS_DRAFT", true);
				formIntent.putExtra("com.cysavex.ARG_MODIFY", false);
				// Stored as a double extra, so the form screen has to read it with a double
				// getter.
				formIntent.putExtra("com.cysavex.extras.FORM_ID", (double) asset.getAssetFormId());
				formIntent.putExtra("ASSET_FORM_OBJECT", asset);
				formIntent.setAction("com.cysavex.ACTION_VIEW_ASSET_RECORD");

				context.startActivity(formIntent);
			}
		}
	}
}
