/*
 * Posts form-encoded name-value pairs to a server action and parses the reply as a JSON object,
 * returning null whenever the request or the parse fails. The three call methods differ only in
 * timeouts, the CommonUtility helper that builds the URL, and how they treat the body. Each
 * creates its own client and shuts its connection manager down in finally, so no connection
 * outlives one call. successCheck then tells callers whether a parsed reply carries result 1.
 */
package com.daldalin.mycity.network;

import android.content.Context;
import android.util.Log;

import com.daldalin.mycity.commonutility.CommonUtility;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class WebserviceClass {
	static String TAG = "99MyCity";

	private static long TIME_OUT_IN_SECONDS = 3000;
	
	public JSONObject callWebservice(Context _context, String action, List<NameValuePair> nameValuePairs) {

		JSONObject jObject = null;

		HttpParams httpParameters = new BasicHttpParams();

		// Timeouts are in milliseconds: 3 s to connect and 5 s of silence while reading.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		
		long requestStratTime = new Date().getTime();

		HttpConnectionParams.setSoTimeout(httpParameters, 5000);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpPost httppost = new HttpPost(CommonUtility.getWebserviceUrl(_context, action));
	

		String jString = "";
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler throws HttpResponseException, a ClientProtocolException, for a
			// status of 300 or more, so an error status returns null here just like a network
			// failure.
			jString = httpclient.execute(httppost, responseHandler);
			long requestEndTime = new Date().getTime();
			long requestDuration = ((requestEndTime - requestStratTime) / 1000);
		} catch (ClientProtocolException e) {
			Log.d(TAG, "ClientProtocolException");
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "IOException " + e);
			return null;
		} finally {
			// Runs on success and on both early returns, releasing the client's connections each
			// time.
			httpclient.getConnectionManager().shutdown();
		}
		try {
			// An empty body leaves jObject null; malformed JSON is logged and also yields null, so
			// callers cannot tell a bad reply from no reply.
			if (!jString.equals("")) {
				jObject = new JSONObject(jString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jObject;
	}

	public JSONObject callWebserviceforAppSyncing(Context _context, String action, List<NameValuePair> nameValuePairs) {

		JSONObject jObject = null;

		HttpParams httpParameters = new BasicHttpParams();

		// Allows 6 s to connect, twice the other calls, and builds the URL with
		// getWebserviceUrlforApp instead of getWebserviceUrl.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
		
		long requestStratTime = new Date().getTime();

		HttpConnectionParams.setSoTimeout(httpParameters, 5000);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpPost httppost = new HttpPost(CommonUtility.getWebserviceUrlforApp(_context, action));
	

		String jString = "";
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			jString = httpclient.execute(httppost, responseHandler);
			long requestEndTime = new Date().getTime();
			long requestDuration = ((requestEndTime - requestStratTime) / 1000);
		} catch (ClientProtocolException e) {
			Log.d(TAG, "ClientProtocolException");
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "IOException " + e);
			return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		try {
			// a response without a body yields a null string
			if (jString != null && !jString.equals("")) {
				jObject = new JSONObject(jString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}
	
	
	/**
	 * Behaves the same as callWebservice: same timeouts, URL helper and parsing.
	 */
	public JSONObject callWebserviceForLogin(Context _context, String action, List<NameValuePair> nameValuePairs) {

		JSONObject jObject = null;

		HttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		
		long requestStratTime = new Date().getTime();

		HttpConnectionParams.setSoTimeout(httpParameters, 5000);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpPost httppost = new HttpPost(CommonUtility.getWebserviceUrl(_context, action));
	

		String jString = "";
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			jString = httpclient.execute(httppost, responseHandler);
			long requestEndTime = new Date().getTime();
			long requestDuration = ((requestEndTime - requestStratTime) / 1000);
		} catch (ClientProtocolException e) {
			Log.d(TAG, "ClientProtocolException");
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "IOException " + e);
			return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		try {
			if (!jString.equals("")) {
				jObject = new JSONObject(jString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jObject;
	}
	
	

	/**
	 * Returns true only for a non-null object whose result reads as the integer 1; a missing or
	 * non-numeric result is logged and gives false, as does a result of 0 or 2.
	 */
	public boolean successCheck(Context activity, JSONObject jObject) {
		boolean success = false;
		if (jObject != null) {

			try {

				int result = jObject.getInt("result");

				if (result == 1) {
					success = true;
				} else {
					success = false;
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return success;
	}


}
