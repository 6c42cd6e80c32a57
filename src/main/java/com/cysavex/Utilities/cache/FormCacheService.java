/*
 * Caches uncached forms one at a time on the IntentService worker thread while holding a
 * foreground notification. onHandleIntent registers a local query receiver, takes an optional
 * priority form id from the work intent, fills the static pendingForms list from the data manager
 * and hands it to cacheForms, which passes each form to FormCacher.cacheForm. Finished ids collect
 * in completedFormIds and are flushed to the store and broadcast on the main thread. While the
 * loop runs, query broadcasts can set a priority form, a priority app or the stop flag, and the
 * queue is reloaded after each pass.
 */
package com.cysavex.Utilities.cache;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.cysavex.Models.FormItem;
import com.cysavex.R;
import com.cysavex.Utilities.audiorecorder.Cysavex;

import app.database.AndromedaDataManager;
import app.logging.Logger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FormCacheService extends IntentService {
    /**
     * Static so isRunning can be read without an instance; set true in the constructor and false
     * only in onDestroy.
     */
    private static boolean running;
    private int notificationId = 124;
    /**
     * Zero means no priority; both are reset to 0 once the priority item is loaded or is no longer
     * pending.
     */
    private long priorityFormId = 0, priorityAppId = 0;
    /**
     * Bound to the main looper, so status broadcasts are delivered on the main thread rather than
     * on the caching worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static queue; loadPendingForms clears it and may replace it outright with the list returned
     * by getUncachedForms.
     */
    private static List<FormItem> pendingForms = new ArrayList<>();
    /**
     * Ids cached since the last flush; flushCompletedIds sends a copy and then clears this list.
     */
    private ArrayList<Integer> completedFormIds = new ArrayList<>();
    /**
     * Local broadcasts arrive on the main thread while caching runs on the worker thread; each
     * extra is applied only when present, so one broadcast can change a single field.
     */
    private BroadcastReceiver queryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {

                if ("com.cysavex.actions.QUERY".equals(intent.getAction())) {

                    if (intent.hasExtra("com.cysavex.extras.PRIORITY_FORM_ID")) {
                        priorityFormId = intent.getLongExtra("com.cysavex.extras.PRIORITY_FORM_ID", 0);
                    }

                    if (intent.hasExtra("com.cysavex.extras.PRIORITY_APP_ID")) {
                        priorityAppId = intent.getLongExtra("com.cysavex.extras.PRIORITY_APP_ID", 0);
                    }

                    if (intent.hasExtra("com.cysavex.extras.STOP_CACHING")) {
                        stopCaching = intent.getBooleanExtra("com.cysavex.extras.STOP_CACHING", false);
                    }

                }
            }
        }
    };
    private final AndromedaDataManager store;

    /**
     * Opens the data manager with the context from Cysavex, because the service's own base context
     * is not attached yet while the constructor runs.
     */
    public FormCacheService() {
        super("FormCacheService");


        store = new AndromedaDataManager(Cysavex.getContext());
        store.initCacheHelper();
        running = true;
    }

    /**
     * Cancels any notification tagged formCache with id -1 and leaves foreground state, so a new
     * run starts without a leftover notice.
     */
    private void dismissNotification(){
        NotificationManager n = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if(n != null){
            n.cancel("formCache", -1);
        }

        stopForegroundNotification();
    }

    private volatile boolean stopCaching;

    /**
     * A priority form wins over a priority app, and the full uncached list is loaded only when
     * neither yields a form. Example: priorityFormId 0 and priorityAppId 7 with two uncached forms
     * queues those two and resets priorityAppId to 0.
     */
    private void loadPendingForms(){
        pendingForms.clear();

        if (priorityFormId != 0){
            loadPriorityForm();
        }else if (priorityAppId != 0){
            loadFormsForPriorityApp();
        }

        if(pendingForms.size()==0){
            pendingForms = store.getUncachedForms();
        }
    }

    /**
     * When the app has no uncached forms, priorityAppId is kept and the queue stays empty, so the
     * caller falls back to the full list.
     */
    private void loadFormsForPriorityApp() {

        //get app forms
        List<FormItem> templates =  store.getUncachedAppForms(priorityAppId);
        if(templates!=null && templates.size() > 0){

            pendingForms.clear();
            pendingForms.addAll(templates);
            templates.clear();

            priorityAppId = 0;
        }

    }

    /**
     * A missing or locked form is not queued and priorityFormId is kept, so the caller falls
     * through to all uncached forms.
     */
    private void loadPriorityForm() {

        //get specific report
        FormItem template = store.getStoredForm(priorityFormId);
        if(template!=null && !template.isLocked()){
            pendingForms.clear();
            pendingForms.add(template);
            priorityFormId = 0;
        }

    }

    public static boolean isRunning(){
        return running;
    }

    private void registerQueryReceiver(){
        IntentFilter queryFilter = new IntentFilter();
        queryFilter.addAction("com.cysavex.actions.QUERY");

        LocalBroadcastManager.getInstance(this).registerReceiver(queryReceiver, queryFilter);
    }

    /**
     * Carries the whole flushed batch as an integer list, while broadcastCompletedId carries one
     * long id under a different extra name.
     */
    private void broadcastCompletedIds(ArrayList<Integer> contentIds){

        Intent intent = new Intent();
        intent.putIntegerArrayListExtra("com.cysavex.extras.CACHE_COMPLETED_FORM_IDS", contentIds);

        sendStatusBroadcast(intent);
    }

    /**
     * The action is set and the broadcast delivered synchronously inside the posted task, so local
     * receivers run on the main thread and the worker thread does not wait for them.
     */
    private void sendStatusBroadcast(Intent intent) {
        handler.post(()-> {

            intent.setAction("com.cysavex.extras.CACHE_FORM_STATUS");
            LocalBroadcastManager.getInstance(FormCacheService.this).sendBroadcastSync(intent);

        });
    }

    private void broadcastCompletedId(long formId) {

        Intent intent = new Intent();
        intent.putExtra("com.cysavex.extras.CACHE_COMPLETED_FORM_ID", formId);

        sendStatusBroadcast(intent);
    }

    /**
     * Returns true while the priority app still has uncached forms, which makes cacheForms break
     * and reload them first; once none remain it clears priorityAppId and returns false.
     */
    private boolean clearPriorityApp(){

        boolean priorityFound = true;

        List<FormItem> templates =  store.getUncachedAppForms(priorityAppId);
        if(templates.size() > 0){

            templates.clear();
        }
        else{

            priorityAppId = 0;
            priorityFound = false;
        }

        return priorityFound;
    }

    /**
     * Returns true while the priority form is still unlocked and pending; otherwise it broadcasts
     * that id as completed, clears priorityFormId and returns false.
     */
    private boolean clearPriorityForm(){

        boolean priorityFound = true;

        FormItem template = store.getStoredForm(priorityFormId);
        if(template!=null && !template.isLocked()){

            //priority form still pending, keep it

        }
        else{

            broadcastCompletedId(priorityFormId);

            priorityFormId = 0;
            priorityFound = false;
        }

        return priorityFound;
    }

    /**
     * Will open pending forms one by one for caching
     */
    private void cacheForms(){

        // stopCaching is checked before each form, so a stop request ends the loop after the form
        // in progress; iterator.remove drops each cached form from the shared queue.
        for (Iterator<FormItem> iterator = pendingForms.iterator(); iterator.hasNext() && !stopCaching;){
            FormItem form = iterator.next();

            showProgressNotification("Caching started for "+form.getFormName(), 0, true);

            FormCacher.cacheForm(form);

            completedFormIds.add(form.getFormId());

            iterator.remove();

            // A priority that is still pending breaks out here, so the reload below puts it at the
            // front of the next pass.
            if(priorityFormId!=0 && clearPriorityForm()) {
                break;
            }else if(priorityAppId!=0 && clearPriorityApp()) {
                break;}
        }

        //broadcast completion of Ids
        flushCompletedIds(true);

        // Reloads after every pass, which picks up priorities set by broadcasts during the loop.
        loadPendingForms();

        //recursive call for new forms
        if(pendingForms.size() > 0 && !stopCaching) {

            // Recurses until the store reports no uncached forms or a stop is requested, adding
            // one stack frame per pass.
            cacheForms();
        }
    }

    /**
     * On API 26 and above the channel is created before building, since a notification on an
     * unknown channel is not shown there; each call goes through startForeground with the same id,
     * which replaces the current notice.
     */
    private void showProgressNotification(String notificationMsg, int progress, boolean indeterminate){

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = "com.cysavex.channel.FORM_CACHE";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Form caching progress",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Show progress of caching in notifications. Disabling this may cause issues in filling form.");

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.cysavex.channel.FORM_CACHE");

        builder.setSmallIcon(R.drawable.ic_launcher_svg)
                .setContentTitle(notificationMsg)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setNotificationSilent()
                .setChannelId("com.cysavex.channel.FORM_CACHE");

        Notification notice = builder.build();

        startForeground(notificationId, notice);
    }

    private void stopForegroundNotification() { stopForeground(true); }

    private void unregisterQueryReceiver(){
        LocalBroadcastManager.getInstance(FormCacheService.this).unregisterReceiver(queryReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Closes the data manager opened in the constructor; running stays true until this point, so
     * launcher calls made before destruction still see the service as running.
     */
    @Override
    public void onDestroy() {
        stopForeground(true);

        Logger.debug("FormCacheService", "No more intent, stopping self");

        if(store!=null){
            store.close();
        }

        running = false;

        super.onDestroy();
    }

    /**
     * Called on the worker thread; stopCaching is reset first, so a stop left over from an earlier
     * run does not end this one.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {

        //dismiss any on-going notifications
        dismissNotification();

        stopCaching = false;

        //register receiver for query purpose
        registerQueryReceiver();

        // The work intent can only set a form priority; an app priority arrives only through the
        // query broadcast.
        if(workIntent!=null && workIntent.hasExtra("com.cysavex.extras.PRIORITY_FORM_ID")){
            priorityFormId = workIntent.getLongExtra("com.cysavex.extras.PRIORITY_FORM_ID", 0);
        }

        // Shown before loading, so the service is already in the foreground while it queries the
        // store.
        showProgressNotification("Caching started", 0, true);

        //get pending forms
        this.loadPendingForms();

        //open pending forms one by one
        this.cacheForms();

        //unregister query receiver
        unregisterQueryReceiver();

        //dismiss foreground notification
        stopForegroundNotification();
    }

    /**
     * The broadcast gets a copy, so it is unaffected by the clear below; updateAll goes unchanged
     * to updateFlagsAsync.
     */
    private void flushCompletedIds(boolean updateAll) {

        if(completedFormIds!=null && completedFormIds.size()>0){

            //mark completed ids in the store
            store.updateFlagsAsync(completedFormIds, updateAll);

            broadcastCompletedIds(new ArrayList<>(completedFormIds));

            completedFormIds.clear();
        }
    }
}
