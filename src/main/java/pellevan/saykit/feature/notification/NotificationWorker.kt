package pellevan.saykit.feature.notification

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import pellevan.saykit.core.ServiceLocator
import pellevan.saykit.core.runTask

/** Runs the action a notification broadcast brings (ARG_ACTION) in the notification center. */
class NotificationWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    val logger = ServiceLocator.logger.value

    val notificationCenter = ServiceLocator.appContainer.value.notificationCenter

    override suspend fun doWork(): Result {
        runTask()
        return Result.success()
    }
}
