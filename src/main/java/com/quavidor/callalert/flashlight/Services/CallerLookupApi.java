/*
 * lookupNumber starts at a given index, and each failure handler calls lookup again with the next
 * index and its own status code. The chain ends at the first success, or at onNoResult after the
 * last index. One AsyncHttpClient and one listener field serve every lookup, so setListener must
 * come before lookupNumber, and overlapping lookups report to the same listener.
 */
package com.quavidor.callalert.flashlight.Services;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavidor.callalert.flashlight.R;

import cz.msebera.android.httpclient.Header;

/**
 * Asks the caller-ID lookup services for the name behind a number, over HTTP GET to the base URL
 * in R.string.caller_lookup_base_url. The services are tried in order of API index: 0 is
 * "&lt;base&gt;whosthat", 1 "&lt;base&gt;showcaller", 2 "&lt;base&gt;callerinfo", each with the
 * query parameters number and code. An answer (HTTP 2xx) goes to onResponse with the service's
 * tag and ends the lookup; the listener reads the body in that service's JSON shape. A failure
 * (no connection, or HTTP 3xx and up, such as 404 for an unknown number) goes to onFailure and the
 * next service is asked. After the last one fails, onNoResult is called. Callbacks arrive on the
 * thread that called lookupNumber, which needs a Looper (the main thread).
 */
public class CallerLookupApi {
    /** Answers {"status":{"code":"0"},"data":[{"title":NAME}]}. */
    public static final String whosThatTag = "whosthat";
    /** Answers {"name":NAME,"image":URL}. */
    public static final String showCallerTag = "showcaller";
    /** Answers {"status_code":"1","info":{"name":NAME,"image":URL}}. */
    public static final String callerInfoTag = "callerinfo";

    /** The services in the order they are asked; a service's tag is also its path. */
    private static final String[] API_TAGS = {whosThatTag, showCallerTag, callerInfoTag};

    /**
     * Shared by every request of this instance; its retry and timeout settings are set in the
     * constructor.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Optional: with null, the chain still runs through every service but reports nothing.
     */
    private LookupListener listener;

    /**
     * apiIndex is the index of the service that answered or failed; apiTag is its tag.
     * onNoResult's statusCode is the HTTP status of the last failure (0 when there was no answer).
     */
    public interface LookupListener {
        void onResponse(int statusCode, Header[] headers, byte[] responseBody, String countryCode,
                        String number, int apiIndex, String apiTag);

        void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error,
                       int apiIndex, String countryCode, String number);

        void onNoResult(int statusCode, String countryCode, String number);
    }

    public CallerLookupApi() {
        // one quick retry, so a dead service does not hold up the next one for long
        client.setMaxRetriesAndTimeout(1, 1000);
    }

    public void setListener(LookupListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the service at apiIndex, then the ones after it until one answers. code is the
     * country calling code and number the number as received.
     */
    public void lookupNumber(Context ctx, String code, String number, int apiIndex) {
        // Starts with status 0, which onNoResult reports if apiIndex is already out of range.
        lookup(ctx, code, number, apiIndex, 0);
    }

    private void lookup(final Context ctx, final String code, final String number, final int apiIndex,
                        int lastStatus) {
        // Also ends the chain, since a failure at index 2 calls lookup with index 3. Example: 0
        // fails with 404, 1 with 500 and 2 with 404, so onNoResult receives 404.
        if (apiIndex < 0 || apiIndex >= API_TAGS.length) {
            if (listener != null) {
                listener.onNoResult(lastStatus, code, number);
            }
            return;
        }
        final String tag = API_TAGS[apiIndex];
        String baseUrl = ctx.getString(R.string.caller_lookup_base_url);
        // Accepts a base with or without a trailing slash: a base ending in "api" becomes
        // "api/whosthat".
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        RequestParams params = new RequestParams();
        params.put("number", number);
        params.put("code", code);

        client.get(ctx, baseUrl + tag, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (listener != null) {
                    // A success without a body still hands the listener an empty array, never
                    // null.
                    listener.onResponse(statusCode, headers, responseBody == null ? new byte[0] : responseBody,
                            code, number, apiIndex, tag);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (listener != null) {
                    listener.onFailure(statusCode, headers, responseBody, error, apiIndex, code, number);
                }
                // Runs after the listener whatever it did, so the listener cannot stop the chain
                // from moving to the next service.
                lookup(ctx, code, number, apiIndex + 1, statusCode);
            }
        });
    }
}
