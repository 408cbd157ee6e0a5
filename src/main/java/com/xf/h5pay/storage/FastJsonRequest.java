/*
 * Volley POST request that sends form parameters plus the SDK version, then parses the JSON reply
 * into a given class with fastjson. getRequestQueue keeps one shared queue tied to the application
 * context. While sending, Volley calls getParams and getHeaders, then parseNetworkResponse on a
 * worker thread, and finally deliverResponse to hand the result to the listener.
 */
package com.xf.h5pay.storage;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.xf.h5pay.SdkConfig;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class FastJsonRequest<T> extends Request<T> {
	private final Class<T> responseClass;
	private final Map<String, String> params;
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;
	private static RequestQueue requestQueue;
	private static Context queueContext;

	public FastJsonRequest(String url, Class<T> responseClass, Response.Listener<T> listener,
			Response.ErrorListener error, Map<String, String> params,
			Map<String, String> headers) {
		super(Method.POST, url, error);
		this.responseClass = responseClass;
		this.listener = listener;
		// This writes into the caller's map, so params must be non-null and mutable, and any
		// caller value under "version" is overwritten.
		params.put( "version", SdkConfig.version);
		this.params = params;
		this.headers = headers;
	}

	/** The SDK's one request queue: each queue starts dispatcher threads that run until it is stopped. */
	public static synchronized RequestQueue getRequestQueue(Context context) {
		Context app = context.getApplicationContext();
		// Comparing application contexts means ordinary activity contexts reuse the same queue.
		// Only a different application context stops the old queue and builds a new one.
		if (requestQueue == null || queueContext != app) {
			if (requestQueue != null) requestQueue.stop();
			requestQueue = Volley.newRequestQueue(app);
			queueContext = app;
		}
		return requestQueue;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header. Only an unknown charset is mapped to
			// a ParseError here.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			return Response.success(JSON.parseObject(json, responseClass),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}
}
