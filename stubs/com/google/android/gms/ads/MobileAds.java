package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for Google Mobile Ads (play-services-ads is not served whole): this file and the others
 * in com.google.android.gms.ads hold the members the program calls. Loads succeed with a test ad,
 * on the main thread, as the real SDK answers; a show runs the ad's callbacks to its close.
 */
public final class MobileAds {
    private static boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        main(() -> {
            initialized = true;
            listener.onInitializationComplete(new com.google.android.gms.ads.initialization.InitializationStatus());
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Opens the ad inspector in its activity; [listener] would hear of its close. */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        main(() -> context.startActivity(new Intent(context, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    }

    public static String getVersion() {
        return "23.6.0";
    }

    static void main(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
