package com.google.android.gms.ads;

import android.app.Activity;

/** Stand-in for Google Mobile Ads' activity, which shows its ad inspector (see MobileAds). */
public class AdActivity extends Activity {
}
