package pellevan.saykit.core

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/** The device's media volume, sent as "sk_volume" (VolumeTrackerCollector) at the start and on each change. */
class VolumeTracker(@JvmField val deps: AppContainer) {
    private val audio = deps.application.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** (hasVolume, level) now and after each change of the system settings. */
    fun volumes() = callbackFlow {
        fun send() = trySend(audio.getStreamVolume(AudioManager.STREAM_MUSIC).let { (it > 0) to it })
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                send()
            }
        }
        deps.application.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, observer)
        send()
        awaitClose { deps.application.contentResolver.unregisterContentObserver(observer) }
    }.distinctUntilChanged()

    suspend fun track() = volumes().collect(VolumeTrackerCollector(this))
}
