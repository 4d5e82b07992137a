package pellevan.saykit.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;

import kotlin.Result;
import kotlin.ResultKt;

import pellevan.saykit.feature.notification.NotificationWorker;

/**
 * Each broadcast is handed to NotificationWorker through WorkManager rather than doing the work
 * inside onReceive. A broadcast that comes before the start sets the program's container going for
 * the Application (the start starts it later).
 */
public abstract class BaseNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object result;
        try {
            Application application = (Application) context.getApplicationContext();
            if (!ServiceLocator.INSTANCE.isStartedFor(application)) ServiceLocator.INSTANCE.start(new AppContainer(application));
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(NotificationWorker.class);
            // Only the intent action is passed to the worker, under "ARG_ACTION"; intent extras
            // are not forwarded.
            Data.Builder dataBuilder = new Data.Builder();
            dataBuilder.put("ARG_ACTION", intent.getAction());
            Data data = dataBuilder.build();
            builder.setInputData(data);
            OneTimeWorkRequest request = builder.build();
            // Failures while building or enqueuing the request are caught and logged below, so
            // onReceive never throws.
            result = ServiceLocator.workManager.getValue().enqueue(request);
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }

        Throwable exception = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
        if (exception != null) {
            DebugLogKt.logError(ServiceLocator.logger.getValue(), "BaseNotificationReceiver", "onReceive", null, exception);
        }
    }
}
