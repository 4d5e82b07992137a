/*
 * Publishes a dynamic launcher shortcut, labeled and iconed from resources, that opens a support
 * activity with a boolean support extra. Publishing goes through
 * ShortcutManagerCompat.pushDynamicShortcut under a fixed id, so repeated calls target the same
 * shortcut.
 */
package pellevan.saykit.core;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import pellevan.saykit.R;

public final class ShortcutCreator implements ShortcutDependencies, ContextSource {
    public final AppContainer delegate;

    public ShortcutCreator(AppContainer delegate) {
        this.delegate = delegate;
    }

    public final boolean pushSupportShortcut() throws ClassNotFoundException {
        // The activity class is looked up by name at run time. If it is absent,
        // ClassNotFoundException reaches the caller before anything is published.
        Intent supportIntent = new Intent(delegate.getContext(), Class.forName("by.pellevan.SayKitActivity"))
                .setAction("android.intent.action.VIEW").putExtra("saykit.shortcut.support", true);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(delegate.getContext(), "saykit.shortcut.support")
                .setIcon(IconCompat.createWithResource(delegate.getContext(), R.drawable.sk_shortcut_support))
                .setShortLabel(delegate.getContext().getString(R.string.sk_shortcut_support_short))
                .setIntent(supportIntent).build();
        // Returns the publish result reported by ShortcutManagerCompat.
        return ShortcutManagerCompat.pushDynamicShortcut(delegate.getContext(), shortcut);
    }

    @Override
    public final Context getContext() {
        return delegate.getContext();
    }
}
