package pellevan.saykit.core

/** A fullscreen ad in the journal: loaded, and once shown or dropped, finished with what became of it. */
data class JournalEntry(
    val adType: AdType,
    val adInfo: AdInfo,
    val isReload: Boolean,
    val sessionEventCount: Int,
    val isFinished: Boolean = false,
    val action: String? = null,
    val rewardResult: Int? = null,
    val fromRewardFlow: Boolean = false,
)

/** The journal of recent ads the debug menu reads (AdJournal), newest first. */
internal interface AdJournalSource {
    suspend fun takeRecent(adType: AdType, count: Int): List<JournalEntry>

    suspend fun takeBanners(count: Int): List<BannerItem>
}
