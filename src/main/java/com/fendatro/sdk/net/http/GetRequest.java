package com.fendatro.sdk.net.http;

import java.util.Map;

/**
 * A GET; mParameters is the query string appended to the url.
 */
public class GetRequest extends HttpRequest {

    /**
     * Adds nothing to HttpRequest; the query string mParameters is passed through unchanged.
     */
    public GetRequest(String url, Object tag, Map<String, String> params, String mParameters, Map<String, String> headers) {
        super(url, tag, params, mParameters, headers);
    }
}
