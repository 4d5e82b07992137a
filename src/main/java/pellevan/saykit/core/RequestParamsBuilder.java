package pellevan.saykit.core;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import pellevan.shared.common.AppInfo;
import pellevan.shared.common.CurrentDateTime;
import pellevan.shared.platform.info.SystemInfoProvider;
import pellevan.shared.util.AnyKt;

/**
 * Produces the JSON body of common request parameters from the app container, to which every
 * provider getter delegates. toJson reads firstStart from the config state and calls fillParams,
 * which adds device, session, app and locale fields in a fixed order, skipping each string that is
 * null, then nests the caller's map under a hash key through fillHash. Several providers are cast
 * to concrete classes so their fields can be read directly, so the container must supply those
 * classes or a ClassCastException is thrown.
 */
public final class RequestParamsBuilder implements ParamsProvider, ParamsDependencies {
    /**
     * The app container, typed by the dependencies interface; every getter and fillParams read
     * through it.
     */
    public final ParamsDependencies delegate;

    public RequestParamsBuilder(AppContainer appContainer) {
        this.delegate = appContainer;
    }

    @Override
    public final MemoryProvider getMemoryProvider() {
        return this.delegate.getMemoryProvider();
    }

    @Override
    public final ReferrerData getReferrerData() {
        return this.delegate.getReferrerData();
    }

    @Override
    public final AppInfo getAppInfo() {
        return this.delegate.getAppInfo();
    }

    @Override
    public final CurrentDateTime getCurrentDateTime() {
        return this.delegate.getCurrentDateTime();
    }

    @Override
    public final SystemInfoProvider getSystemInfoProvider() {
        return this.delegate.getSystemInfoProvider();
    }

    @Override
    public final ConfigState getConfigState() {
        return this.delegate.getConfigState();
    }

    @Override
    public final DeviceIdentity getDeviceIdentity() {
        return this.delegate.getDeviceIdentity();
    }

    @Override
    public final IdfaProvider getIdfaProvider() {
        return this.delegate.getIdfaProvider();
    }

    @Override
    public final SaykitInfo getSaykitInfo() {
        return this.delegate.getSaykitInfo();
    }

    @Override
    public final PlayTime getPlayTime() {
        return this.delegate.getPlayTime();
    }

    @Override
    public final SessionProvider getSessionProvider() {
        return this.delegate.getSessionProvider();
    }

    @Override
    public final LanguageProvider getLanguageProvider() {
        return this.delegate.getLanguageProvider();
    }

    @Override
    public final EdidProvider getEdidProvider() {
        return this.delegate.getEdidProvider();
    }

    public final String toJson(Map map) {
        // Cast to SessionConfig; firstStart decides whether install_referrer is added.
        boolean firstStart = ((SessionConfig) this.delegate.getConfigState()).firstStart;
        JsonObject jsonObject = new JsonObject();
        fillParams(this, firstStart, map, jsonObject);
        // Returns the compact string form of the JsonObject.
        return jsonObject.toString();
    }

    /**
     * String fields are optional, while first_start, graphics_memory, memory, ptime and v are
     * written on every call.
     */
    public static final Unit fillParams(RequestParamsBuilder builder, boolean firstStart, Map map, JsonObject json) {
        String valueWithTimezone = builder.delegate.getCurrentDateTime().getValueWithTimezone();
        if (valueWithTimezone != null) {
            json.addProperty("client_time", valueWithTimezone);
        }
        String deviceId = ((DeviceIdentityImpl) builder.delegate.getDeviceIdentity()).deviceId;
        if (deviceId != null) {
            json.addProperty("device_id", deviceId);
        }
        String deviceName = builder.delegate.getSystemInfoProvider().getDeviceName();
        if (deviceName != null) {
            json.addProperty("device_name", deviceName);
        }
        String os = builder.delegate.getSystemInfoProvider().getOs();
        if (os != null) {
            json.addProperty("device_os", os);
        }
        String edid = ((EdidProviderImpl) builder.delegate.getEdidProvider()).edid;
        if (edid != null) {
            json.addProperty("edid", edid);
        }
        // Written as a JSON boolean, not a string.
        json.addProperty("first_start", firstStart);
        // Fixed at 0; no measurement is taken here.
        json.addProperty("graphics_memory", 0);
        String idfa = ((IdfaProviderImpl) builder.delegate.getIdfaProvider()).idfa;
        if (idfa != null) {
            json.addProperty("idfa", idfa);
        }
        String language = ((LanguageProviderImpl) builder.delegate.getLanguageProvider()).state.language.getValue();
        if (language != null) {
            json.addProperty("lng", language);
        }
        // Total RAM in MiB.
        json.addProperty("memory",
                (int) (((MemoryProviderImpl) builder.delegate.getMemoryProvider()).platform.getRamInfoProvider().getInfo().getTotal() / 1048576L));
        // Elapsed play time truncated to whole seconds, so 95.7 seconds is sent as 95.
        json.addProperty("ptime", Durations.inWholeSeconds(((SessionStopwatch) builder.delegate.getPlayTime()).getElapsed()));
        String saykitVersion = AnyKt.getAsString(((SayKitVersionHolder) builder.delegate.getSaykitInfo()).version);
        if (saykitVersion != null) {
            json.addProperty("saykit", saykitVersion);
        }
        // The id comes from refreshSessionId, called anew on each build; a null result omits
        // session_id.
        String sessionId = ((SessionTracker) builder.delegate.getSessionProvider()).refreshSessionId();
        if (sessionId != null) {
            json.addProperty("session_id", sessionId);
        }
        json.addProperty("v", 1);
        String versionName = builder.delegate.getAppInfo().getVersion().getName();
        if (versionName != null) {
            json.addProperty("version", versionName);
        }
        // The install referrer is sent only on a first start, and only when one is known.
        if (firstStart) {
            String installReferrer = ((ReferrerDataImpl) builder.delegate.getReferrerData()).installReferrer;
            if (installReferrer != null) {
                json.addProperty("install_referrer", installReferrer);
            }
        }
        JsonObject hash = new JsonObject();
        fillHash(map, hash);
        // An empty hash, as from an empty map or one whose values are all null, is left out
        // entirely.
        if (hash.size() != 0) {
            json.add("hash", hash);
        }
        return Unit.INSTANCE;
    }

    /**
     * Copies each entry as a string property; keys and values are cast to String, so a non-string
     * entry throws ClassCastException.
     */
    public static final Unit fillHash(Map map, JsonObject json) {
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // Null values are skipped rather than written as JSON null.
            if (value == null) {
                continue;
            }
            json.addProperty(key, value);
        }
        return Unit.INSTANCE;
    }
}
