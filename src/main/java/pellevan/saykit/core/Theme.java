package pellevan.saykit.core;

import android.graphics.Color;

/**
 * Holds the accent color as an ARGB int parsed once when the class loads.
 */
public abstract class Theme {
    public static final int accentColor = Color.parseColor("#FFCC00");
}
