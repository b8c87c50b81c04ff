/*
 * Volley string request with a settable priority, whose cached responses never expire outright.
 */
package com.obtatec.calendar.imagecache;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class PriorityStringRequest extends StringRequest {

	/**
	 * Stays NORMAL unless the four-argument constructor supplies another level.
	 */
	private Priority priority = Priority.NORMAL; 
	
	public PriorityStringRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	public PriorityStringRequest(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Priority priority) {
		super(url, listener, errorListener);
		this.priority = priority;
	}

	@Override
	public Priority getPriority() {
		return this.priority;
	}
	
	// Only the hard TTL is extended; the soft TTL still triggers refreshes.
	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		Response parsedResp = super.parseNetworkResponse(response);
		if (parsedResp.cacheEntry != null) {
			// With ttl at Long.MAX_VALUE the cached string stays usable. Once softTtl, as parsed
			// from the response headers, has passed, Volley delivers the cached string first and
			// fetches it again in the background.
			parsedResp.cacheEntry.ttl = Long.MAX_VALUE;
		}
		return parsedResp;
	}
	
}
