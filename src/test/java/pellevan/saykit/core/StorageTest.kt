package pellevan.saykit.core

import com.google.gson.JsonParser
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    /** E7: a change to the saved user state is written back to storage.json. */
    @Test
    fun changesAreWrittenBack() {
        StandIn.start()
        val file = Storage::class.java.getDeclaredField("storageFile").apply { isAccessible = true }.get(Storage) as File
        Storage.setPremium(true)
        repeat(300) {
            // A file read while it is being written may not parse yet.
            if (runCatching { JsonParser.parseString(file.readText()).asJsonObject["isPremium"].asBoolean }.getOrDefault(false)) return
            Thread.sleep(50)
        }
        assertTrue("storage.json not written: ${file.takeIf { it.exists() }?.readText()}", false)
    }
}
