package com.dalrolix.jingjing.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the app's requests through Volley. The reply reaches the callback on the main thread as a
 * JSONObject; any failure, or a body that is no JSON object, reaches it as null.
 */
public class GetJSONData {
	private static GetJSONData instance;
	private final RequestQueue queue;

	private GetJSONData(Context context) {
		queue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized GetJSONData getInstance(Context context) {
		if (instance == null) {
			instance = new GetJSONData(context);
		}
		return instance;
	}

	public void getJSONByVolley(Context context, String url, final GetJSONCallBack callback) {
		queue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject result;
				try {
					result = new JSONObject(response);
				} catch (JSONException e) {
					result = null;
				}
				callback.execute(result);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.execute(null);
			}
		}));
	}

	public void PostJSONByVolley(Context context, String url, JSONObject body) {
		queue.add(new JsonObjectRequest(Request.Method.POST, url, body, null, null));
	}
}
