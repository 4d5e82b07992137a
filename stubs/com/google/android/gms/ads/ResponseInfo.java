/*
 * Keeps the given id and adapter; extras stay empty, unlike the SDK's.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

/** Stand-in for Google Mobile Ads' response info (see MobileAds). */
public final class ResponseInfo {
    private final String responseId;
    private final AdapterResponseInfo loadedAdapter;
    private final Bundle extras = new Bundle();

    public ResponseInfo(String responseId, AdapterResponseInfo loadedAdapter) {
        this.responseId = responseId;
        this.loadedAdapter = loadedAdapter;
    }

    public String getResponseId() {
        return responseId;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapter;
    }

    public Bundle getResponseExtras() {
        return extras;
    }
}
