/*
 * Adapts Volley's listener callbacks to two abstract methods that also receive a request tag.
 * successListener and errorListener each build a listener that forwards to onRequestSuccess or
 * onRequestError with mUrlTag, and store it in the matching public field.
 */
package com.mirolin.android.CallInterface;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class VolleyInterface {
	public Context mContext;
	public Response.Listener<JSONObject> mListener;
	public Response.ErrorListener mErrorListener;
	public String mUrlTag;

	/**
	 * The listener arguments are held only until successListener or errorListener is called, since
	 * both methods overwrite the fields.
	 */
	public VolleyInterface(Context context, String urlTag, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		mContext = context;
		mUrlTag = urlTag;
		mListener = listener;
		mErrorListener = errorListener;
	}

	/**
	 * Each call creates a new forwarding listener and replaces mListener, discarding whatever the
	 * constructor stored.
	 */
	public Response.Listener<JSONObject> successListener() {
		mListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				onRequestSuccess(response, mUrlTag);
			}
		};
		return mListener;
	}

	public Response.ErrorListener errorListener() {
		mErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onRequestError(error, mUrlTag);
			}
		};
		return mErrorListener;
	}

	public abstract void onRequestSuccess(JSONObject response, String urlTag);

	public abstract void onRequestError(VolleyError error, String urlTag);

}
