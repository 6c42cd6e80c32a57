package app.http;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cysavex.Acts.ActLogin;

import app.core.settings.UserPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches JSON through one CookieHttpClient. The client is created on the first call and reused
 * after that, keeping the context it was first given.
 */
public class WebFetcher {
	HttpResponse response;
	Context context;
	CookieHttpClient client;
	
	public JSONObject parseJsonResponse(HttpResponse response)
			throws IllegalStateException, IOException, JSONException
	{
	
		// Reads the whole body in 1024-byte chunks. The collected bytes are decoded once with the
		// platform default charset.
		InputStream in  = response.getEntity().getContent();
		ByteArrayOutputStream buffer=new ByteArrayOutputStream();
		int bytes;
		byte[] byteArray=new byte[1024];
		// read returns -1 at the end of the stream; a body of 2500 bytes takes three reads: 1024,
		// 1024 and 452.
		while((bytes=in.read(byteArray))!=-1)
		{
			buffer.write(byteArray,0,bytes);
		}
		in.close();
		Log.d("WebUtilForFetching","Http Response, JSON received :\n"+buffer.toString());
		return new JSONObject(buffer.toString());
		
		
	}
	
	
	/*
	 * Posts the params to 'url' via a custom HttpPost client which adds
	 * cookies, if the user is logged in; otherwise the login screen is opened.
	 * Returns the response parsed as JSONObject, or null on failure.
	 * 
	 * */
	public JSONObject fetchJson(String url,List<NameValuePair> params,Context context)
	{
		Log.d("WebUtilForFetching","Preparing to execute URL");
		this.context=context;
		if(client==null)
		{
			client=new CookieHttpClient(context);
		}
		try
		{
			//we check if the user is already logged in
			UserPreferences pref=new UserPreferences(context);
			// Without a login the login screen is opened and no new request is sent. The response
			// field then keeps the previous call's value, or stays null on the first call.
			if(pref.isLoggedIn())
			{
				Log.d("WebUtilForFetching","User is already logged in:");
				response=client.executePostRequest(url, params);
			}else{
				Log.d("WebUtilForFetching","User is not already logged in");
				pref.setLoggedIn(false);
				// If the user is not already logged in, we start the activity to 
				// redirect the user to the login screen
				Intent intent=new Intent(this.context,ActLogin.class);
				// Starting an activity from a non-activity context needs NEW_TASK, and this intent
				// does not set it.
				this.context.startActivity(intent);
			}
			//we take the response obtained from the URL and parse it as JSON
			
			return parseJsonResponse(response);
		
		}catch (ClientProtocolException e) {
			
			// Every failure, including any other Throwable, ends in a null return, so callers must
			// check for null.
			e.printStackTrace();
			return null;
		}catch(HttpHostConnectException h){
			h.printStackTrace();
			return null;
		}catch (IOException e)
		{
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			
			e.printStackTrace();
			return null;
		} catch (Throwable t) {
			// any other failure also yields no result
			return null;
		}
		
	}


}
