// Stand-in for Google's User Messaging Platform (see ConsentInformation): the app's consent
// information, its status kept in the app's preferences "ump_consent".
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                    OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
                if (getConsentStatus() == ConsentStatus.UNKNOWN) {
                    prefs.edit().putInt("status", ConsentStatus.NOT_REQUIRED).apply();
                }
                // Activity and params are ignored and onFailure is never called, while the real
                // update contacts a server and can fail.
                onSuccess.onConsentInfoUpdateSuccess();
            }

            @Override
            public int getConsentStatus() {
                return prefs.getInt("status", ConsentStatus.UNKNOWN);
            }

            @Override
            public boolean canRequestAds() {
                int status = getConsentStatus();
                return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
            }

            @Override
            public void reset() {
                prefs.edit().remove("status").apply();
            }
        };
    }
}
