/*
 * Keeps bounded, most-recent-first histories of interstitial, rewarded and banner ads. One Mutex
 * guards all three lists and the limits, so suspend calls from different coroutines never
 * interleave. New entries are pushed to the head and trimmed from the tail to the current limit.
 * markEntryFinished moves an updated entry back to the head. takeRecent and takeBanners read from
 * the head. Limits start at 20 and can only grow, through updateLimits.
 */
package pellevan.saykit.core

import java.util.LinkedList
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class AdJournal(
    private val delegate: AppContainer,
) : DebugLoggerProvider by delegate.debugLoggerProvider, AdJournalSource {
    private val interJournal = LinkedList<JournalEntry>()
    private val rewJournal = LinkedList<JournalEntry>()
    private val bannerJournal = LinkedList<BannerItem>()

    private var interLimit: Int = 20
    private var rewLimit: Int = 20
    private var bannerLimit: Int = 20

    private val mutex = Mutex()

    /**
     * Updates journal size limits. A limit never shrinks below its current value and never exceeds 1000.
     */
    suspend fun updateLimits(inter: Int?, rew: Int?, banner: Int?) {
        mutex.withLock {
            // The requested value is doubled, then clamped between the current limit and 1000.
            // With a current limit of 20: inter=15 gives 30, inter=5 gives 20, and inter=700 gives
            // 1000. The lower bound never exceeds 1000, so the range stays valid.
            inter?.let { interLimit = (it * 2).coerceIn(interLimit, 1000) }
            rew?.let { rewLimit = (it * 2).coerceIn(rewLimit, 1000) }
            banner?.let { bannerLimit = (it * 2).coerceIn(bannerLimit, 1000) }

            logger.debug("[LiveUpdates][AdJournal] new limits: inter=$interLimit, rv=$rewLimit, banner=$bannerLimit")
        }
    }

    private fun getFullscreenJournal(adType: AdType): LinkedList<JournalEntry> {
        // The when has no else branch, so AdType has only these two cases.
        return when (adType) {
            AdType.Interstitial -> interJournal
            AdType.Rewarded -> rewJournal
        }
    }

    private fun getFullscreenLimit(adType: AdType): Int {
        return when (adType) {
            AdType.Interstitial -> interLimit
            AdType.Rewarded -> rewLimit
        }
    }

    /**
     * Adds journal entry
     */
    suspend fun addJournalEntry(adType: AdType, adInfo: AdInfo, isReload: Boolean, sessionEventCount: Int) {
        mutex.withLock {
            val entry = JournalEntry(
                adType = adType,
                adInfo = adInfo,
                isReload = isReload,
                sessionEventCount = sessionEventCount,
            )
            val journal = getFullscreenJournal(adType)
            val limit = getFullscreenLimit(adType)
            // push inserts at the head, so index 0 is always the newest entry.
            journal.push(entry)

            // A non-positive limit empties the journal, including the entry just added.
            if(limit <= 0) journal.clear()
            // removeLast drops the oldest entries until the size fits the limit.
            while (journal.size > limit) {
                journal.removeLast()
            }
        }
    }

    /**
     * Marks add entry in Journal as finished. If an entry for the same ad already exists in journal
     * it must be overwritten with latest info.
     */
    suspend fun markEntryFinished(
        adType: AdType,
        adInfo: AdInfo,
        action: String,
        sessionEventCount: Int,
        rewardResult: Int?,
        fromReward: Boolean,
    ) {
        mutex.withLock {
            val journal = getFullscreenJournal(adType)
            // Entries are matched by network name, ad unit id and creative id. Only the first
            // match, the most recent one, is updated.
            val index = journal.indexOfFirst {
                it.adType == adType &&
                it.adInfo.payload.networkName == adInfo.payload.networkName &&
                it.adInfo.payload.adUnitId == adInfo.payload.adUnitId &&
                it.adInfo.payload.creativeId == adInfo.payload.creativeId
            }
            // If no loaded entry matches, the finish is not recorded. The return leaves the inline
            // withLock block, so the lock is still released.
            if (index < 0) return
            // Removing the entry and pushing it again moves it to the head. The size is unchanged,
            // so no trim is needed. copy keeps the original adInfo and isReload.
            val prevEntry = journal.removeAt(index)
            journal.push(
                prevEntry.copy(
                    isFinished = true,
                    action = action,
                    sessionEventCount = sessionEventCount,
                    rewardResult = rewardResult,
                    fromRewardFlow = fromReward,
                )
            )
        }
    }

    /**
     * Adds journal entry for banner.
     */
    suspend fun addBannerEntry(ad: AdPayload) {
        mutex.withLock {
            val entry = BannerItem(ad = ad)
            bannerJournal.push(entry)
            if(bannerLimit <= 0) bannerJournal.clear()

            while (bannerJournal.size > bannerLimit) {
                bannerJournal.removeLast()
            }
        }
    }

    /**
     * Returns the most recent N entries of the journal without removing them.
     */
    override suspend fun takeRecent(adType: AdType, count: Int): List<JournalEntry> {
        mutex.withLock {
            val journal = getFullscreenJournal(adType)
            // take returns a new list, so callers can't change the journal. A count larger than
            // the size returns everything, and a negative count throws IllegalArgumentException.
            return journal.take(count)
        }
    }

    override suspend fun takeBanners(count: Int): List<BannerItem> {
        mutex.withLock {
            return bannerJournal.take(count)
        }
    }
}
