/*
 * A hide reason for a loader that timed out, with fixed code -2 and a fixed message. It is never
 * retryable, visible or clickable, and is always final. The ad unit id and mediation type are
 * copied from the loader config once, at construction.
 */
package pellevan.saykit.core;

public final class LoaderTimeoutError implements HideReason {
    public final String adUnitId;
    public final MediationType responseInfo;

    /**
     * Both values are read here once, so later changes seen through config do not reach this
     * object.
     */
    public LoaderTimeoutError(AdFullscreenLoaderConfig config) {
        this.adUnitId = config.getId();
        this.responseInfo = config.getMediationType();
    }

    @Override
    public final boolean canRetry() {
        return false;
    }

    @Override
    public final int getCode() {
        return -2;
    }

    @Override
    public final String getAdUnitId() {
        return this.adUnitId;
    }

    @Override
    public final MediationType getResponseInfo() {
        return this.responseInfo;
    }

    @Override
    public final boolean isClickable() {
        return false;
    }

    @Override
    public final boolean isFinal() {
        return true;
    }

    @Override
    public final boolean isVisible() {
        return false;
    }

    @Override
    public final String getMessage() {
        return "loader timeout";
    }
}
