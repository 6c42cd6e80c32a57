/*
 * Saves form data as a draft by posting the given name-value pairs to the draft onboarding URL
 * through a DownloadTask, with "Saved as draft" as its success message. The context given at
 * construction goes to every task, and each saveDraft call builds and executes a new task with its
 * own handler.
 */
package app.drafts;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.base.MarkerCallback;
import app.download.DownloadTask;
import app.util.AppHelpers;

import java.util.List;

import org.apache.http.NameValuePair;

public class DraftSaver {

    private Context context;

    public DraftSaver(Context context) {

        this.context = context;
    }

    public void saveDraft(List<NameValuePair> requestData, MarkerCallback callback) {
        String url = AppHelpers.DRAFT_ONBOARDING_URL;
        DraftSaveHandler draftHandler = new DraftSaveHandler();
        String messageOnSuccess = "Saved as draft";

        DownloadTask downloadTask = new DownloadTask(
                requestData, url, context, draftHandler, messageOnSuccess);
        downloadTask.execute();
    }


    class DraftSaveHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
        }

    }
}
