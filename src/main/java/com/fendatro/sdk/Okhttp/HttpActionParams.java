package com.fendatro.sdk.Okhttp;

public class HttpActionParams {
    /**
     * This is the method argument of postAsynBackString. Any value other than GetMethod sends a
     * form POST.
     */
    public static final int GetMethod = 0;
    public static final int PostMethod = 1;
    // The one connect type the SDK uses: the default client.
    public static final String standardClient = "standardClient";
}
