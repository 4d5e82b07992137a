/*
 * Shows an update dialog that cannot be cancelled and reports each button press as Unit sent to a
 * channel, which show exposes as a Flow. show wraps AppUpdateFlowBlock in a callbackFlow, handing
 * it this popup and the three texts; createDialog builds and sizes the dialog and routes clicks to
 * onButtonClick. Clock, settings and logger calls forward to the container.
 */
package pellevan.saykit.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import kotlin.Unit;

import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import pellevan.saykit.R;
import pellevan.shared.util.WindowKt;

public final class AppUpdatePopup implements AppUpdateHost, AppUpdateDependencies {

    public final AppUpdateDependencies dependencies;

    public AppUpdatePopup(AppContainer dependencies) {
        this.dependencies = dependencies;
    }

    /**
     * Logs the press, then offers Unit to the channel; offer does not suspend, so the click
     * listener can call it directly on the UI thread.
     */
    public static final void onButtonClick(AppUpdatePopup popup, SendChannel channel, View view) {
        popup.dependencies.getLogger().debug("[AppUpdatePopup][onButtonClick]");
        channel.offer(Unit.INSTANCE);
    }

    @Override
    public final Clock getClock() {
        return this.dependencies.getClock();
    }

    @Override
    public final Settings getSettings() {
        return this.dependencies.getSettings();
    }

    @Override
    public final Logger getLogger() {
        return this.dependencies.getLogger();
    }

    /**
     * Nothing is shown when show returns: a callbackFlow runs its block only once it is collected,
     * and again for each new collector.
     */
    public final Flow show(String title, String description, String button) {
        this.dependencies.getLogger().debug("[AppUpdatePopup][show] title=" + title + ", description=" + description + ", button=" + button);
        return FlowKt.callbackFlow(new AppUpdateFlowBlock(this, title, description, button));
    }

    public final Dialog createDialog(SendChannel channel, Activity activity, String title, String description, String button) {
        View view = LayoutInflater.from(activity).inflate(R.layout.sk_app_update, null);
        Dialog dialog = new Dialog(activity, R.style.sk_app_update);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowKt.alwaysShowCutout(window);
        WindowKt.fullscreenSystemUi(window);
        // The view was inflated with no parent, so it has layout params only after the
        // setContentView above; the cast expects the dialog's content frame to have supplied
        // FrameLayout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.CENTER;
        Resources resources = activity.getResources();
        int widthMax = resources.getDimensionPixelSize(R.dimen.sk_app_update_width_max);
        // The width is the smaller of the screen width and the max dimension; for example, a 1080
        // px screen with a 720 px max gives 720.
        params.width = Math.min(resources.getDisplayMetrics().widthPixels, widthMax);
        TextView buttonView = view.findViewById(R.id.sk_app_update_button);
        buttonView.setText(button);
        buttonView.setOnClickListener(clicked -> onButtonClick(this, channel, clicked));
        ((TextView) view.findViewById(R.id.sk_app_update_description)).setText(description);
        ((TextView) view.findViewById(R.id.sk_app_update_title)).setText(title);
        return dialog;
    }
}
