/*
 * A Volley request that carries text fields and files for a multipart upload and hands the reply
 * body, decoded as text, to a listener. Callers fill it through addStringUpload, addFileUpload and
 * optionally setCookie before queueing it. The sending side reads the uploads back through the
 * MultiPartRequest getters. Volley then asks getHeaders while sending, turns the raw reply into a
 * String in parseNetworkResponse, and passes that String to deliverResponse, which forwards it to
 * the listener.
 */
package com.melretia.damei.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request whose fields and files MultiPartStack sends as multipart/form-data, answered as text.
 */
public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {

	private final Response.Listener<String> mListener;
	/**
	 * Keyed by field name, so adding the same key twice keeps only the last value, and a HashMap
	 * gives no fixed order for the parts.
	 */
	private Map<String, String> stringUploads = new HashMap<String, String>();
	/**
	 * Also keyed by field name: a second file under the same key replaces the first.
	 */
	private Map<String, File> fileUploads = new HashMap<String, File>();
	private List<String> fileNameUploads = new ArrayList<String>();
	private String cookie;

	public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		// Calls share a URL and differ only in their fields, so no answer may come from the cache.
		setShouldCache(false);
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Volley's default header map is empty and cannot be changed, so it is copied into a new
		// HashMap before anything is added.
		Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
		// With no cookie set, only the base headers go out.
		if (cookie != null) {
			headers.put("Cookie", cookie);
		}
		return headers;
	}

	@Override
	public void addStringUpload(String key, String value) {
		stringUploads.put(key, value);
	}

	@Override
	public void addFileUpload(String key, File fileName) {
		fileUploads.put(key, fileName);
	}

	@Override
	public Map<String, String> getStringUploads() {
		return stringUploads;
	}

	@Override
	public Map<String, File> getFileUploads() {
		return fileUploads;
	}

	/**
	 * Paths of files sent under the part names file0, file1, ... in list order.
	 */
	@Override
	public List<String> getFileNameUploads() {
		return fileNameUploads;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Decodes with the charset named in the Content-Type header; HttpHeaderParser falls
			// back to ISO-8859-1 when the header names none.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// A charset name the platform doesn't know falls back to the platform's default
			// charset.
			parsed = new String(response.data);
		}
		// Cache headers are still parsed for the response, but setShouldCache(false) keeps the
		// entry out of the cache.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
