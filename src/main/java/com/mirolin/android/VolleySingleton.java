/*
 * Holds one process-wide Volley RequestQueue inside a single-constant enum. requestGet wraps a
 * VolleyInterface's listeners in a GET JsonObjectRequest, tags it with mUrlTag and queues it. The
 * queue is created lazily from the first context supplied.
 */
package com.mirolin.android;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.mirolin.android.CallInterface.VolleyInterface;

public enum VolleySingleton {
	VolleyInstance;

	private Context mContext;
	private RequestQueue mRequestQueue;

	/**
	 * Needs mContext to be set first, which addToRequestQueue does; a call before any request
	 * would dereference null.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Context appContext, Request<T> request) {
		// Only the first context is kept, and the queue takes its application context, so later
		// callers' contexts are ignored.
		if (mContext == null) {
			this.mContext = appContext;
		}
		getRequestQueue().add(request);
	}

	public void requestGet(String url, VolleyInterface volleyInterface) {
		JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, volleyInterface
				.successListener(), volleyInterface.errorListener());
		objectRequest.setTag(volleyInterface.mUrlTag);
		// 3000 ms timeout, one retry, backoff multiplier 1.0, so the retry also waits 3000 ms.
		objectRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0f));
		addToRequestQueue(volleyInterface.mContext, objectRequest);
	}
}
