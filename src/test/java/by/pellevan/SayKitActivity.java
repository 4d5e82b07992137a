package by.pellevan;

import android.app.Activity;

/** The host app's activity that the support shortcut opens (a game provides it). */
public class SayKitActivity extends Activity {
}
