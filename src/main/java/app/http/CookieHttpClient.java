package app.http;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import app.util.PersistentCookieStore;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Apache HTTP client that copies cookies between its own in-memory store and a
 * PersistentCookieStore, so a session survives new client instances.
 */
public class CookieHttpClient extends DefaultHttpClient{
	private Context context;
	private HttpPost lastPost;
	
	public CookieHttpClient(Context pContext)
	{
		context=pContext;
	}
	/**
	 * Copies every cookie now held in memory into persistent storage; cookies already stored there
	 * are left in place.
	 */
	private void saveCookies()
	{
		List<Cookie> csCookies=getCookieStore().getCookies();
		PersistentCookieStore pCookieStore=new PersistentCookieStore(context);
		if(csCookies!=null)
		{
			for(Cookie c:csCookies)
			{
				pCookieStore.addCookie(c);
			}
		}
	}
	
	/**
	 * Sets 60000 ms connect and read timeouts, which is 60 seconds each. It also attaches the
	 * stored csrftoken as the X-CSRFToken header.
	 */
	private void prepareRequest(HttpPost request)
	{
		
		HttpConnectionParams.setConnectionTimeout(request.getParams(), 60000); //Timeout Limit
	    HttpConnectionParams.setSoTimeout(request.getParams(), 60000);
	    PersistentCookieStore pCookieStore=new PersistentCookieStore(context);
	    List<Cookie> cookies=pCookieStore.getCookies();
	    if(cookies!=null)
	    {
	    	for(Cookie cookie:cookies)
	    	{
	    		pCookieStore.addCookie(cookie);
	    		Log.d("CysavexAppClient",cookie.getName());
	    		if(cookie.getName().equals("csrftoken")){
					request.setHeader("X-CSRFToken",cookie.getValue());
					Log.d("Alex Data", "In cookie");
				}
			}
	    	// The persistent store replaces the client's in-memory store. The Referer header is
	    	// set only when the cookie list is not null.
	    	this.setCookieStore(pCookieStore);
	    	request.setHeader("Referer",request.getURI().toString()); 
			
		}
	    
	}
	
	/*
	 * If the response is not 200, we show an error dialog window
	 * */
	private void showErrorDialog(HttpResponse response) 
	{
		AlertDialog.Builder dialog=new AlertDialog.Builder(context);
		dialog
			.setTitle("Error occurred")
			.setMessage(response.getStatusLine().getReasonPhrase())
			.setPositiveButton("Ok",null)
			.create()
			.show();

	}
	
	/**
	 * Every non-200 response opens an error dialog from the stored context when that context can
	 * show dialogs. The response is still returned to the caller.
	 */
	public HttpResponse executePostRequest(String url,List<NameValuePair> params)
			 throws IOException
	{
		Log.d("CysavexAppClient","AX inside executePostRequest");
		lastPost=new HttpPost(url);
		//Setting the post parameters
		if(params!=null)
			lastPost.setEntity(new UrlEncodedFormEntity(params));
		 Log.d("Alex Data", "HttpResponse"+(params!=null ? params.size() : 0));
		prepareRequest(lastPost);
		// Set after prepareRequest, so this Content-Type header replaces any earlier value.
		lastPost.setHeader("Content-Type","application/x-www-form-urlencoded");
		//performing the post.
		HttpResponse response =  this.execute(lastPost);
		if(response.getStatusLine().getStatusCode()!=200)
		{
			try {
				showErrorDialog(response);
			} catch (RuntimeException e) {
				Log.w("CysavexAppClient", "Could not show error dialog", e);
			}
		}
		
		return response;
		
	}
	
	
	
	/*
	 * Contacts the specified url with post parameters, adds cookies, and 
	 * saves cookies from response to persistent storage.
	 * Returns the response from that URL as {@link HttpResponse} object
	 * */
	public HttpResponse executePostAndSaveCookies(String url, List<NameValuePair> params)
			throws IOException
	{
		
		// Cookies are saved only when the status is exactly 200, so a failed login cannot
		// overwrite a stored session.
		HttpResponse response = executePostRequest(url, params);
		//saving the cookies IFF request is successful
		if(response.getStatusLine().getStatusCode() == 200)
			saveCookies();
		return response;
	}

}
