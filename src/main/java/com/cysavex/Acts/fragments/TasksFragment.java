/*
 * Reloads the current app's open tasks from AndromedaDataManager each time the fragment resumes,
 * fills the tasks list that the adapter holds, and reports the count to the host activity through
 * FieldUpdateListener. The adapter reports user actions through TaskAdapter.TaskListener: opening
 * a task and starting a download both start ActWorkflowInstance, releasing a task reloads the
 * list, and long presses and paused downloads do nothing. The host activity must implement
 * FieldUpdateListener, or the cast in onCreate throws ClassCastException.
 */
package com.cysavex.Acts.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysavex.Acts.ActWorkflowInstance;
import com.cysavex.Models.AppInfo;
import com.cysavex.R;

import app.adapters.TaskAdapter;
import app.base.FieldUpdateListener;
import app.database.AndromedaDataManager;
import app.mapper.FormMapper;
import app.model.Place;

import java.util.ArrayList;

/**
 * The app's "My Tasks" section: its open (TODO) tasks. With a positive rank it is a home page
 * section showing at most that many rows; a tapped task opens its workflow.
 */
public class TasksFragment extends Fragment implements TaskAdapter.TaskListener {

    /**
     * Arguments key for the rank value, which is kept as listCount.
     */
    private static final String ARG_LIST_COUNT = "com.cysavex.extras.LIST_COUNT";

    private AppInfo currentApp;
    private int listCount;
    /**
     * Final, so the adapter keeps the same list instance; loadTasks clears it and refills it in
     * place.
     */
    private final ArrayList<Place> tasks = new ArrayList<>();
    private TaskAdapter taskAdapter;
    private FieldUpdateListener sectionCounter;

    public static TasksFragment newInstance(int rank, AppInfo app) {
        Bundle args = new Bundle();
        args.putInt(ARG_LIST_COUNT, rank);
        args.putSerializable("currentApp", app);
        TasksFragment fragment = new TasksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listCount = getArguments().getInt(ARG_LIST_COUNT);
        currentApp = (AppInfo) getArguments().getSerializable("currentApp");
        // The host activity receives the "MY TASKS" count after every reload.
        sectionCounter = (FieldUpdateListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tasks, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_tasks);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is on only when listCount is 0; with a positive count the list scrolls
        // with its parent.
        recyclerView.setNestedScrollingEnabled(listCount == 0);
        taskAdapter = new TaskAdapter(tasks, listCount);
        taskAdapter.setTaskListener(this);
        recyclerView.setAdapter(taskAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made in the workflow screen opened from here.
        loadTasks();
    }

    private void loadTasks() {
        AndromedaDataManager dataManager = new AndromedaDataManager(getActivity());
        // The cache helper is set up before the search and closed once the rows have been
        // converted.
        dataManager.initCacheHelper();
        tasks.clear();
        tasks.addAll(new FormMapper().convertAll(dataManager.searchAssetTasksByApp(currentApp.getAppId(), "", "TODO")));
        dataManager.close();
        taskAdapter.notifyDataSetChanged();
        // The count sent is the full number of loaded tasks, not the number of rows shown.
        sectionCounter.onSectionCountChanged("MY TASKS", tasks.size());
    }

    @Override
    public void onTaskOpened(Place task) {
        Intent intent = new Intent(getActivity(), ActWorkflowInstance.class);
        intent.putExtra("com.cysavex.extras.WIID", task.getKey());
        intent.putExtra("com.cysavex.extras.TASK_UUID", task.getTaskId());
        // The title joins type and label; a task of type "Inspection" with label "Pump 4" gives
        // "Inspection: Pump 4".
        intent.putExtra("com.cysavex.extras.CURRENT_TASK_TITLE", task.getType() + ": " + task.getLabel());
        startActivity(intent);
    }

    @Override
    public void onTaskDownloadStarted(Place task) {
        // Starting a download opens the task in the same way as a tap does.
        onTaskOpened(task);
    }

    @Override
    public void onTaskLongPressed(Place task) {
    }

    @Override
    public void onTaskDownloadPaused(Place task) {
    }

    @Override
    public void onTaskReleased(Place task) {
        // Reloads the list so that a released task drops out once the search no longer returns it.
        loadTasks();
    }
}
