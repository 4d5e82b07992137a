package pellevan.saykit.core;

import kotlin.reflect.KProperty;
import kotlin.time.Duration;

/**
 * Keeps the chunk timeline in the session settings and sends the chunk analytics events.
 */
public final class ChunkTracker implements ChunkTrackingApi, ChunkTrackerDependencies {
    public final ChunkTrackerDependencies delegate;

    public ChunkTracker(AppComponent delegate) {
        this.delegate = delegate;
    }

    @Override
    public final ScreenTracker getScreenTracker() {
        return delegate.getScreenTracker();
    }

    @Override
    public final AdsState getAdsState() {
        return delegate.getAdsState();
    }

    @Override
    public final ChunkStateApi getChunkState() {
        return delegate.getChunkState();
    }

    /**
     * Reports completion of the current chunk with its stored position, id and duration in whole
     * seconds. Does nothing when no chunk is current.
     */
    public final void chunkCompleted(String id, String et) {
        ChunkInfo chunk = ((ChunkState) delegate.getChunkState()).getCurrentChunk();
        if (chunk == null) {
            return;
        }
        AnalyticsTracker.track(delegate.getAnalyticsTracker(), "chunk_completed", null, false, null, null, null,
                chunk.position, Duration.getInWholeSeconds_impl(chunk.duration), 0L, chunk.id, id, et, null, 12606);
    }

    @Override
    public final AnalyticsTracker getAnalyticsTracker() {
        return delegate.getAnalyticsTracker();
    }

    /**
     * Records id, index and start time in session settings and clears the pause mark. Then it
     * sends the event and restarts lost-interstitial tracking.
     */
    public final void chunkStarted(String id, int pos, String type, String et) {
        ChunkState chunkState = (ChunkState) delegate.getChunkState();
        StringPref chunkId = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkId;
        KProperty[] properties = SessionConfig.$$delegatedProperties;
        KProperty property = properties[5];
        chunkId.setValue(id);
        IntPref chunkIndex = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkIndex;
        KProperty property1 = properties[6];
        chunkIndex.setValue(pos);
        SessionSettings settings = chunkState.delegate.getSessionSettings();
        // The start is stopwatch elapsed time, the same clock used for pause and continue.
        Duration now = Duration.box_impl(((SessionStopwatch) chunkState.delegate.getStopwatch()).getElapsed());
        DurationPrefs chunkStartedAt = ((SessionConfig) settings).chunkStartedAt;
        KProperty property2 = properties[7];
        chunkStartedAt.setValue(now);
        DurationPrefs chunkPausedAt = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkPausedAt;
        KProperty property3 = properties[8];
        // Clearing the mark keeps a pause left from an earlier chunk from being applied to this
        // one.
        chunkPausedAt.setValue(null);
        AnalyticsTracker.track(delegate.getAnalyticsTracker(), "chunk_started", null, false, null, null, null, pos, 0L,
                0L, id, type, et, null, 12734);
        AdInterstitialLostTracker lostTracker = (AdInterstitialLostTracker) delegate.getInterstitialLostTracker();
        ((SdkLoggerImpl) lostTracker.delegate.getLogger()).debug("[AdInterstitialLostTracker][chunkStarted]");
        lostTracker.restart();
    }

    @Override
    public final InterstitialLostTracker getInterstitialLostTracker() {
        return delegate.getInterstitialLostTracker();
    }

    /**
     * Same rules as chunkCompleted, sent as a failure event.
     */
    public final void chunkFailed(String id, String et) {
        ChunkInfo chunk = ((ChunkState) delegate.getChunkState()).getCurrentChunk();
        if (chunk == null) {
            return;
        }
        AnalyticsTracker.track(delegate.getAnalyticsTracker(), "chunk_failed", null, false, null, null, null,
                chunk.position, Duration.getInWholeSeconds_impl(chunk.duration), 0L, chunk.id, id, et, null, 12606);
    }

    /**
     * Resumes a paused chunk. State changes and the event happen only with an index above 0, a
     * stored start and a stored pause mark.
     */
    public final void chunkContinued(String id, int pos, String type, String et) {
        ChunkState chunkState = (ChunkState) this.delegate.getChunkState();
        IntPref chunkIndex = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkIndex;
        KProperty[] properties = SessionConfig.$$delegatedProperties;
        KProperty property = properties[6];
        int index = chunkIndex.value;
        Duration pauseDuration = null;
        // An index of 0 or below counts as no active chunk.
        if (index > 0) {
            DurationPrefs chunkStartedAt = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkStartedAt;
            KProperty property1 = properties[7];
            Duration startedAt = chunkStartedAt.value;
            if (startedAt != null) {
                long startedAtValue = startedAt.unbox_impl();
                DurationPrefs chunkPausedAt = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkPausedAt;
                KProperty property2 = properties[8];
                Duration pausedAt = chunkPausedAt.value;
                if (pausedAt != null) {
                    long paused = chunkState.elapsedSince(pausedAt.unbox_impl());
                    SessionSettings settings = chunkState.delegate.getSessionSettings();
                    // The chunk start is moved forward by the length of the pause.
                    Duration shiftedStart = Duration.box_impl(Duration.plus_LRDsOJo(startedAtValue, paused));
                    DurationPrefs chunkStartedAt1 = ((SessionConfig) settings).chunkStartedAt;
                    KProperty property3 = properties[7];
                    // If elapsedSince returns 15 s, a start of 10 s becomes 25 s. Played time
                    // measured at the next pause then leaves out the pause.
                    chunkStartedAt1.setValue(shiftedStart);
                    DurationPrefs chunkPausedAt1 = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkPausedAt;
                    KProperty property4 = properties[8];
                    // With the mark cleared, a second chunkContinued without a new pause does
                    // nothing.
                    chunkPausedAt1.setValue(null);
                    pauseDuration = Duration.box_impl(paused);
                }
            }
        }
        if (pauseDuration != null) {
            long value = pauseDuration.unbox_impl();
            // The event value is the pause length in whole seconds.
            AnalyticsTracker.track(this.delegate.getAnalyticsTracker(), "chunk_continued", null, false, null, null,
                    null, pos, Duration.getInWholeSeconds_impl(value), 0L, id, type, et, null, 12606);
        }
    }

    /**
     * Sets the pause mark and reports time played since the stored start. Ignored with no active
     * chunk or no start. Ignored when already paused, so the first mark wins.
     */
    public final void chunkPaused(String id, int pos, String type, String et) {
        ChunkState chunkState = (ChunkState) this.delegate.getChunkState();
        IntPref chunkIndex = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkIndex;
        KProperty[] properties = SessionConfig.$$delegatedProperties;
        KProperty property = properties[6];
        Duration playedDuration;
        if (chunkIndex.value > 0) {
            DurationPrefs chunkStartedAt = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkStartedAt;
            KProperty property1 = properties[7];
            Duration startedAt = chunkStartedAt.value;
            if (startedAt != null) {
                long startedAtValue = startedAt.unbox_impl();
                DurationPrefs chunkPausedAt = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkPausedAt;
                KProperty property2 = properties[8];
                if (chunkPausedAt.value == null) {
                    long now = ((SessionStopwatch) chunkState.delegate.getStopwatch()).getElapsed();
                    SessionSettings settings = chunkState.delegate.getSessionSettings();
                    Duration pausedAt = Duration.box_impl(now);
                    DurationPrefs chunkPausedAt1 = ((SessionConfig) settings).chunkPausedAt;
                    KProperty property3 = properties[8];
                    chunkPausedAt1.setValue(pausedAt);
                    // The stored start already includes shifts from earlier pauses.
                    playedDuration = Duration.box_impl(chunkState.elapsedBetween(startedAtValue, Duration.box_impl(now)));
                } else {
                    playedDuration = null;
                }
            } else {
                playedDuration = null;
            }
        } else {
            playedDuration = null;
        }
        if (playedDuration != null) {
            long value = playedDuration.unbox_impl();
            AnalyticsTracker.track(this.delegate.getAnalyticsTracker(), "chunk_paused", null, false, null, null, null,
                    pos, Duration.getInWholeSeconds_impl(value), 0L, id, type, et, null, 12606);
        }
    }
}
