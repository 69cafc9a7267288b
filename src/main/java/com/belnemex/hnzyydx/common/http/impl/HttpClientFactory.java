/*
 * Creates a fresh ZteSynHttpClientImpl on each call, bound to the application context.
 */
package com.belnemex.hnzyydx.common.http.impl;

import android.content.Context;

import com.belnemex.hnzyydx.common.http.ZteSynHttpClient;

/**
 * http client工厂
 */
public class HttpClientFactory {

    public static ZteSynHttpClient buildSynHttpClient(Context context) {
        // A null context throws NullPointerException here.
        return new ZteSynHttpClientImpl(context.getApplicationContext());
    }
}
