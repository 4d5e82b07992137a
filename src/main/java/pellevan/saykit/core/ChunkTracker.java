/*
 * Tracks the lifecycle of content chunks: start, pause, continue, complete and fail. Start, pause
 * and continue read and write the chunk id, index, start mark and pause mark in the session
 * settings, through the ChunkState reached from the delegate. Complete and fail instead read the
 * current chunk from ChunkState. A pause stores its moment and reports the time played so far. A
 * continue moves the start forward by the pause length and clears the mark, so it reports only
 * after a pause. Every method sends at most one analytics event, and start also restarts the
 * interstitial-lost tracker.
 */
package pellevan.saykit.core;

import kotlin.time.Duration;

/**
 * Keeps the chunk timeline in the session settings and sends the chunk analytics events.
 */
public final class ChunkTracker implements ChunkTrackingApi, ChunkTrackerDependencies {
    /**
     * Every getter and tracking method goes through this field, and ChunkState and
     * AdInterstitialLostTracker are reached by casting what it returns.
     */
    public final ChunkTrackerDependencies delegate;

    public ChunkTracker(AppContainer delegate) {
        this.delegate = delegate;
    }

    @Override
    public final ChunkStateApi getChunkState() {
        return delegate.getChunkState();
    }

    /**
     * Reports completion for the chunk ChunkState considers current, using that chunk's own id,
     * position and duration in whole seconds. The caller's id and et ride along in the later
     * slots.
     */
    public final void chunkCompleted(String id, String et) {
        ChunkState.ChunkInfo chunk = ((ChunkState) delegate.getChunkState()).getCurrentChunk();
        // A null current chunk skips the event without any state change.
        if (chunk == null) {
            return;
        }
        delegate.getAnalyticsTracker().track("chunk_completed", null, false, null, null, null,
                chunk.position, Durations.inWholeSeconds(chunk.getDuration()), 0L, chunk.id, id, et);
    }

    @Override
    public final AnalyticsTracker getAnalyticsTracker() {
        return delegate.getAnalyticsTracker();
    }

    /**
     * Begins a new chunk timeline by storing id and position and setting the start mark to the
     * stopwatch's current elapsed time. The started event always carries zero duration. Passing
     * pos 0 stores index 0, and then later pause and continue calls for that chunk send nothing.
     */
    public final void chunkStarted(String id, int pos, String type, String et) {
        ChunkState chunkState = (ChunkState) delegate.getChunkState();
        StringPref chunkId = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkId;
        chunkId.setValue(id);
        IntPref chunkIndex = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkIndex;
        chunkIndex.setValue(pos);
        SessionSettings settings = chunkState.delegate.getSessionSettings();
        Duration now = Durations.box(chunkState.delegate.getStopwatch().getElapsed());
        DurationPrefs chunkStartedAt = ((SessionConfig) settings).chunkStartedAt;
        chunkStartedAt.setValue(now);
        DurationPrefs chunkPausedAt = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkPausedAt;
        // Clearing the mark keeps a pause left over from the previous chunk from carrying over.
        // chunkPaused only records a pause while this is null, and chunkContinued only reports
        // while it is set.
        chunkPausedAt.setValue(null);
        delegate.getAnalyticsTracker().track("chunk_started", null, false, null, null, null, pos, 0L,
                0L, id, type, et);
        AdInterstitialLostTracker lostTracker = (AdInterstitialLostTracker) delegate.getInterstitialLostTracker();
        lostTracker.delegate.getLogger().debug("[AdInterstitialLostTracker][chunkStarted]");
        lostTracker.restart();
    }

    @Override
    public final InterstitialLostTracker getInterstitialLostTracker() {
        return delegate.getInterstitialLostTracker();
    }

    /**
     * Same as chunkCompleted, but sends chunk_failed, with the same early return when there is no
     * current chunk.
     */
    public final void chunkFailed(String id, String et) {
        ChunkState.ChunkInfo chunk = ((ChunkState) delegate.getChunkState()).getCurrentChunk();
        if (chunk == null) {
            return;
        }
        delegate.getAnalyticsTracker().track("chunk_failed", null, false, null, null, null,
                chunk.position, Durations.inWholeSeconds(chunk.getDuration()), 0L, chunk.id, id, et);
    }

    /**
     * Resumes a paused chunk, and only acts when the stored index is above zero, a start mark
     * exists and a pause mark is set. The pos, type and et arguments only fill the event and do
     * not touch stored state.
     */
    public final void chunkContinued(String id, int pos, String type, String et) {
        ChunkState chunkState = (ChunkState) this.delegate.getChunkState();
        IntPref chunkIndex = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkIndex;
        int index = chunkIndex.getValue();
        Duration pauseDuration = null;
        // An index of zero or below, including the value stored by chunkStarted with pos 0, skips
        // all the work and sends no event.
        if (index > 0) {
            DurationPrefs chunkStartedAt = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkStartedAt;
            Duration startedAt = chunkStartedAt.getValue();
            if (startedAt != null) {
                long startedAtValue = Durations.unbox(startedAt);
                DurationPrefs chunkPausedAt = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkPausedAt;
                Duration pausedAt = chunkPausedAt.getValue();
                // Without a pause mark there is nothing to resume, so a second continue in a row
                // sends nothing because the first one cleared the mark.
                if (pausedAt != null) {
                    long paused = chunkState.elapsedSince(Durations.unbox(pausedAt));
                    SessionSettings settings = chunkState.delegate.getSessionSettings();
                    // The chunk start is moved forward by the length of the pause.
                    Duration shiftedStart = Durations.box(Durations.plus(startedAtValue, paused));
                    ((SessionConfig) settings).chunkStartedAt.setValue(shiftedStart);
                    ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkPausedAt.setValue(null);
                    // The continued event reports the pause length, not the played time. For
                    // example, a start of 10s and a pause of 15s move the start to 25s and report
                    // 15.
                    pauseDuration = Durations.box(paused);
                }
            }
        }
        // Null here covers every skipped case above.
        if (pauseDuration != null) {
            long value = Durations.unbox(pauseDuration);
            this.delegate.getAnalyticsTracker().track("chunk_continued", null, false, null, null,
                    null, pos, Durations.inWholeSeconds(value), 0L, id, type, et);
        }
    }

    /**
     * Records a pause at the stopwatch's current elapsed time and reports the time played since
     * the start mark, measured with elapsedBetween. Because chunkContinued shifts that mark,
     * earlier paused time is not counted. The index and start-mark requirements are the same as in
     * chunkContinued.
     */
    public final void chunkPaused(String id, int pos, String type, String et) {
        ChunkState chunkState = (ChunkState) this.delegate.getChunkState();
        IntPref chunkIndex = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkIndex;
        Duration playedDuration;
        if (chunkIndex.getValue() > 0) {
            DurationPrefs chunkStartedAt = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkStartedAt;
            Duration startedAt = chunkStartedAt.getValue();
            if (startedAt != null) {
                long startedAtValue = Durations.unbox(startedAt);
                DurationPrefs chunkPausedAt = ((SessionConfig) chunkState.delegate.getSessionSettings()).chunkPausedAt;
                // An existing mark means the chunk is already paused. It is kept so the first
                // pause moment stays. Overwriting it would shorten the pause that chunkContinued
                // later measures.
                if (chunkPausedAt.getValue() == null) {
                    long now = chunkState.delegate.getStopwatch().getElapsed();
                    SessionSettings settings = chunkState.delegate.getSessionSettings();
                    Duration pausedAt = Durations.box(now);
                    ((SessionConfig) settings).chunkPausedAt.setValue(pausedAt);
                    // The played time runs from the start mark to the same now that was just
                    // stored as the pause mark.
                    playedDuration = Durations.box(chunkState.elapsedBetween(startedAtValue, Durations.box(now)));
                } else {
                    playedDuration = null;
                }
            } else {
                playedDuration = null;
            }
        } else {
            playedDuration = null;
        }
        // Null means the pause was not recorded, so no event is sent.
        if (playedDuration != null) {
            long value = Durations.unbox(playedDuration);
            this.delegate.getAnalyticsTracker().track("chunk_paused", null, false, null, null, null,
                    pos, Durations.inWholeSeconds(value), 0L, id, type, et);
        }
    }
}
