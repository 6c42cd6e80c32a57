/*
 * Runs one network request off the main thread and hands the parsed JSON to a caller-supplied
 * Handler. onPreExecute builds a custom dialog and, only when the context is one of three specific
 * activity classes, shows it with a progress bar that a helper thread advances one step every 50
 * ms. doInBackground then either posts to the login URL through a cookie-keeping client or fetches
 * JSON through WebFetcher. onPostExecute dismisses both dialogs and sends the result, which may be
 * null, as Message.obj.
 */
package app.download;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.cysavex.Acts.ActAppHomeNew;
import com.cysavex.Acts.ActHome;
import com.cysavex.Acts.ActNotifications;
import com.cysavex.R;

import app.http.CookieHttpClient;
import app.http.WebFetcher;
import app.util.AppHelpers;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask extends AsyncTask<String, String, JSONObject> {

	List<NameValuePair> params;
	String action;
	Context context;
	Handler resultHandler;
	Dialog dialog;
	ProgressDialog progressDialog;
	ProgressBar progressBar;
	/**
	 * Shared between the helper thread and the runnables it posts. It counts from 0 up to 100 and
	 * is never reset, so one task instance animates only once.
	 */
	private int progress = 0;
	/**
	 * Created with the looper of the thread that constructs the task, so the posted progress
	 * updates run on that thread.
	 */
	private Handler handler = new Handler();
	String message = "";
	
	public DownloadTask(List<NameValuePair> params, String action, Context context, Handler resultHandler, String message) {
		this.params = params;
		this.action = action;
		this.context = context;
		this.resultHandler = resultHandler;
		this.message = message; 
	}

	@Override
	protected JSONObject doInBackground(String... args) {
		AppHelpers.logToConsole("in do in background :"+message);
		JSONObject receivedJson = null ;
		// Only an exact match with the login URL takes the cookie-saving path, so the cookies from
		// the login response are stored. Every other action goes through fetchJson instead.
		if(action.equals(AppHelpers.LOGIN_URL)) {
				
				try {
	                CookieHttpClient cookieHttpClient = new CookieHttpClient(context);
	                HttpResponse response = cookieHttpClient.executePostAndSaveCookies(action, params);
	                receivedJson = new WebFetcher().parseJsonResponse(response);
	            } catch (IOException e) {
	                e.printStackTrace();
	            } catch (JSONException e) {
	                e.printStackTrace();
	            } catch (Throwable e) {
	                // Any other failure yields no result
	            }
						} else {
							receivedJson = new WebFetcher().fetchJson(action, params, context);
		}

		return receivedJson;
	}

	@Override
	protected void onPostExecute(JSONObject data) {
		super.onPostExecute(data);
		// Both dialogs are created in onPreExecute for every context, so they are non-null here
		// even when nothing was shown.
		if (dialog.isShowing())
			dialog.dismiss();
		
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		
		Log.d("------on post execute :","download successful");
		
		// The receiving handler must accept a null obj, because doInBackground returns null when
		// the login request or its parsing fails.
		Message msg = new Message();
		msg.obj = data;
		resultHandler.sendMessage(msg);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		
		progressDialog = new ProgressDialog(context);
		dialog = new Dialog(context, R.style.Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_app_sync);

		// For any other context the dialogs are built but never shown, and no progress thread
		// starts.
		if(context instanceof ActHome || context instanceof ActAppHomeNew || context instanceof ActNotifications){	
			progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			
			new Thread(new Runnable() {
				public void run() {
					// 100 steps of 50 ms give about five seconds of animation, independent of how
					// long the request actually takes.
					while (progress < 100) {
						progress += 1;
						try {
							// Sleep briefly to display the progress slowly
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.post(new Runnable() {
							public void run() {
								progressBar.setProgress(progress);
							}
						});
					}
				}
			}).start();
			
			dialog.show();
			// The progress dialog only receives its message and spinner style here; onPostExecute
			// dismisses it only if it is showing.
			progressDialog.setMessage(message);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
		}
	}

}
