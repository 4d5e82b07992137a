/*
 * Holds a master id and a progress id, loaded from session settings at construction and changed
 * only through update. Each incoming id is checked on its own: null keeps the current value, blank
 * clears it, and anything else must match the UUID pattern once trimmed. Both are written to the
 * fields and session settings only when both checks pass, followed by an sk_realm event. Otherwise
 * nothing changes and an sk_realm_error event lists the rejected raw inputs.
 */
package pellevan.saykit.core;

import com.google.gson.JsonObject;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Validates the realm master and progress ids, stores them and reports the change.
 */
public final class RealmParams implements RealmParamsApi, RealmDependencies {
    /**
     * Accepts 8-4-4-4-12 groups of hex digits in either case, for example
     * 123e4567-e89b-12d3-a456-426614174000. The anchors reject any extra text, which is why inputs
     * are trimmed before matching.
     */
    public static final Regex idPattern =
            new Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
    public final AppContainer delegate;
    public String masterId;
    public String progressId;

    public RealmParams(AppContainer delegate) {
        this.delegate = delegate;
        masterId = ((SessionConfig) delegate.getSessionSettings()).masterId.getValue();
        progressId = ((SessionConfig) delegate.getSessionSettings()).progressId.getValue();
    }

    @Override
    public final Logger getLogger() {
        return delegate.getLogger();
    }

    @Override
    public final AnalyticsTracker getAnalyticsTracker() {
        return delegate.getAnalyticsTracker();
    }

    @Override
    public final SessionSettings getSessionSettings() {
        return delegate.getSessionSettings();
    }

    public final void update(String masterId, String progressId) {
        String rejectedMasterId = masterId;
        String rejectedProgressId = progressId;
        this.delegate.getLogger().debug("[RealmParams][update] masterId=" + masterId + " progressId=" + progressId);
        // When both ids are null the call does nothing: no state change and no event.
        if (masterId == null && progressId == null) {
            return;
        }
        String currentMasterId = this.masterId;
        VerifiedId verifiedMasterId;
        if (masterId == null) {
            verifiedMasterId = new VerifiedId(currentMasterId, true);
        } else if (StringsKt.isBlank(masterId)) {
            verifiedMasterId = new VerifiedId(null, true);
        } else {
            String trimmed = StringsKt.trim(masterId).toString();
            if (idPattern.matches(trimmed)) {
                verifiedMasterId = new VerifiedId(trimmed, true);
            } else {
                // An invalid id keeps the current value but fails the pair, which also blocks the
                // other id's change.
                verifiedMasterId = new VerifiedId(currentMasterId, false);
            }
        }
        String currentProgressId = this.progressId;
        VerifiedId verifiedProgressId;
        if (progressId == null) {
            verifiedProgressId = new VerifiedId(currentProgressId, true);
        } else if (StringsKt.isBlank(progressId)) {
            verifiedProgressId = new VerifiedId(null, true);
        } else {
            String trimmed = StringsKt.trim(progressId).toString();
            if (idPattern.matches(trimmed)) {
                verifiedProgressId = new VerifiedId(trimmed, true);
            } else {
                verifiedProgressId = new VerifiedId(currentProgressId, false);
            }
        }
        // The update is all or nothing. For example, a valid master id with a malformed progress
        // id leaves both ids unchanged.
        if (verifiedMasterId.valid && verifiedProgressId.valid) {
            this.masterId = verifiedMasterId.value;
            this.progressId = verifiedProgressId.value;
            ((SessionConfig) this.delegate.getSessionSettings()).masterId.setValue(verifiedMasterId.value);
            ((SessionConfig) this.delegate.getSessionSettings()).progressId.setValue(verifiedProgressId.value);
            JsonObject extras = new JsonObject();
            // Extras include only the ids the caller passed, so a null input, which kept its
            // value, is not reported. A blank input is added with a null value.
            if (masterId != null) {
                extras.addProperty("m_id", verifiedMasterId.value);
            }
            if (progressId != null) {
                extras.addProperty("p_id", verifiedProgressId.value);
            }
            this.delegate.getAnalyticsTracker().track("sk_realm", 0, 0, 0, extras.toString(), null);
            return;
        }
        // The error extras carry the raw untrimmed inputs, and any id that passed its check is
        // dropped from them.
        AnalyticsTracker analyticsTracker = this.delegate.getAnalyticsTracker();
        if (verifiedMasterId.valid) {
            rejectedMasterId = null;
        }
        if (verifiedProgressId.valid) {
            rejectedProgressId = null;
        }
        JsonObject extras = new JsonObject();
        if (rejectedMasterId != null) {
            extras.addProperty("m_id", rejectedMasterId);
        }
        if (rejectedProgressId != null) {
            extras.addProperty("p_id", rejectedProgressId);
        }
        analyticsTracker.track("sk_realm_error", 0, 0, 0, "wrong data type", extras.toString());
    }
}
