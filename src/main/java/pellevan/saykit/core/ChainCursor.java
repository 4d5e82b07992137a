package pellevan.saykit.core;

import java.util.List;

import kotlin.collections.ArrayDeque;

public final class ChainCursor {
    public final ArrayDeque<PathSegment> queue;
    public PathSegment current;
    /**
     * Counts returns still left after the first one, so a segment with repeat count r is returned
     * r + 1 times in a row.
     */
    public int remaining;
    /**
     * Counts consecutive returns of the current segment and resets to 1 on each switch.
     */
    public int visits;

    public ChainCursor(List<PathSegment> list) {
        this.queue = new ArrayDeque<>(list);
    }

    /**
     * Returns the current segment while its repeat count lasts, then moves to the next one;
     * once the queue is empty the last segment keeps being returned.
     */
    public final PathSegment next() {
        PathSegment segment = this.current;
        if (segment != null && this.remaining > 0) {
            this.remaining--;
            this.visits++;
            return segment;
        }
        PathSegment nextSegment = this.queue.removeFirstOrNull();
        if (nextSegment != null) {
            this.current = nextSegment;
            this.remaining = nextSegment.getRepeatCount();
            this.visits = 1;
            return nextSegment;
        }
        if (segment != null) {
            this.visits++;
            return segment;
        }
        // Reached only when the list was empty from the start.
        return null;
    }
}
