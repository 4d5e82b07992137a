/*
 * Drives NotificationReceiver with real broadcasts under Robolectric and checks that each action
 * lands in the notification center's actions replay cache. It does this both after
 * SayKitStart.start and before any start. broadcast initializes WorkManager when needed, sends the
 * intent, then polls with until. until both idles the main looper and sleeps, so main-thread posts
 * and background work each get time to run. The second test also checks that the container created
 * by an early broadcast is the same one the later start returns.
 */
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
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKitStart
import pellevan.saykit.feature.notification.NotificationReceiver

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    /** Sends [action] to the receiver from [context] and returns the container of its Application, once it ran the action. */
    private fun broadcast(context: Context, action: String): AppContainer {
        // In an app the libraries' merged manifest initializes WorkManager (here, in this process).
        if (WorkManagerImpl.getInstance() == null) {
            // The null check keeps initialize to one call per process, since WorkManager refuses a
            // second initialization; the default process name is set to the current process.
            WorkManager.initialize(context, Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build())
        }
        context.sendBroadcast(Intent(context, NotificationReceiver::class.java).setAction(action))
        // The container must be started for this Application before appContainer.value is read,
        // and only then is its actions cache checked.
        until { ServiceLocator.isStartedFor(context.applicationContext as Application) && ServiceLocator.appContainer.value.notificationCenter.actions.replayCache.isNotEmpty() }
        return ServiceLocator.appContainer.value
    }

    /** Runs the main thread in steps until [done]. */
    private fun until(done: () -> Boolean) {
        // 300 rounds of 50 ms of looper time plus 50 ms of real sleep give about 15 seconds of
        // wall time before failing.
        repeat(300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        throw AssertionError("not reached")
    }

    @Test
    fun aBroadcastReachesTheWorkerWhichRunsItsActionAndAnAlarmIsCancelled() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = SayKitStart.start(game)

        assertEquals(listOf("Reminder"), broadcast(game, "Reminder").notificationCenter.actions.replayCache)

        val alarms = game.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Request code 7 goes both to alarmIntent and to AlarmCanceller, so the cancel must
        // produce a matching PendingIntent for the scheduled alarm to disappear.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60_000, container.notificationAlarmScheduler.alarmIntent(7))
        assertEquals(1, shadowOf(alarms).scheduledAlarms.size)
        runBlocking { AlarmCanceller(container.notificationAlarmScheduler, 7)() }
        assertEquals(0, shadowOf(alarms).scheduledAlarms.size)
    }

    /** C2 before the start: a broadcast sets the container going and runs its action; the start then starts that container. */
    @Test
    fun aBroadcastBeforeTheStartRunsItsActionAndTheStartStartsItsContainer() {
        // The Application is used instead of an Activity, so no start has happened when this
        // broadcast arrives.
        val early = broadcast(RuntimeEnvironment.getApplication(), "Alarm")
        assertEquals(listOf("Alarm"), early.notificationCenter.actions.replayCache)
        val server = StandIn.server("""{"ads_settings":{"mediations":{"2":{"w":0}}}}""")
        try {
            val container = StandIn.start()
            assertSame(early, container)
            assertTrue(container.remoteConfigJob!!.isCompleted)
            until { container.adManager.initialized.value }
        } finally {
            // RemoteConfig.current is global, so it is reset to a default SdkConfig for the tests
            // that follow.
            RemoteConfig.current = SdkConfig()
            StandIn.stop(server)
        }
    }
}
