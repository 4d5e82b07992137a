package pellevan.saykit.core

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKitStart
import pellevan.saykit.feature.notification.NotificationReceiver

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    @Test
    fun aBroadcastReachesTheWorkerWhichRunsItsActionAndAnAlarmIsCancelled() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // In an app the libraries' merged manifest initializes WorkManager (here, in this process).
        if (WorkManagerImpl.getInstance() == null) {
            WorkManager.initialize(game, Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build())
        }
        val container = SayKitStart.start(game)

        game.sendBroadcast(Intent(game, NotificationReceiver::class.java).setAction("Reminder"))
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (container.notificationCenter.actions.replayCache.isNotEmpty()) return@repeat
            Thread.sleep(50)
        }
        assertEquals(listOf("Reminder"), container.notificationCenter.actions.replayCache)

        val alarms = game.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60_000, container.notificationAlarmScheduler.alarmIntent(7))
        assertEquals(1, shadowOf(alarms).scheduledAlarms.size)
        runBlocking { CancelAlarmLambda(container.notificationAlarmScheduler, 7)() }
        assertEquals(0, shadowOf(alarms).scheduledAlarms.size)
    }
}
