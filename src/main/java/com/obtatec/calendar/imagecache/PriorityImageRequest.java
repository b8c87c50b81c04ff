/*
 * Volley image request that carries its own queue priority and stores responses so they never
 * count as expired or in need of refresh.
 */
package com.obtatec.calendar.imagecache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

public class PriorityImageRequest extends ImageRequest {

	/**
	 * Used by the constructor that takes no priority; Volley dispatches requests with higher
	 * priority first.
	 */
	private Priority priority = Priority.NORMAL; 

	public PriorityImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth,
			int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, 
			Response.ErrorListener errorListener){
		super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, 
				errorListener);
	}
	
	public PriorityImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth,
			int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, 
			Response.ErrorListener errorListener, Priority priority){
		super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, 
				errorListener);
		this.priority = priority;
	}
	
	@Override
	public Priority getPriority() {
		return this.priority;
	}
	
	// Cached images never expire.
	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		// The base parser can return an error response whose cacheEntry is null, hence the check.
		Response parsedResp = super.parseNetworkResponse(response);
		if (parsedResp.cacheEntry != null) {
			// An expiry time of Long.MAX_VALUE milliseconds is never reached, so the cache serves
			// this entry without contacting the server.
			parsedResp.cacheEntry.ttl = Long.MAX_VALUE;
			parsedResp.cacheEntry.softTtl = Long.MAX_VALUE;
		}
		return parsedResp;
	}
}
