/*
 * Serializes an ad hide reason and optional floor details into a compact JSON string with Gson.
 * Nullable values are left out rather than written as JSON null, while code and mt are always
 * present.
 */
package pellevan.saykit.core;

import com.google.gson.JsonObject;

public abstract class AdErrorJson {
    /**
     * With a LoaderTimeoutError and no floorInfo, the result holds ad_unit_id if set, code -2,
     * message "loader timeout", the mediated fields only when the interface returns them, and mt.
     */
    public static final String errorToJson(HideReason hideReason, FloorInfo floorInfo) {
        JsonObject jsonObject = new JsonObject();
        String adUnitId = hideReason.getAdUnitId();
        if (adUnitId != null) {
            jsonObject.addProperty("ad_unit_id", adUnitId);
        }
        jsonObject.addProperty("code", hideReason.getCode());
        String message = hideReason.getMessage();
        if (message != null) {
            jsonObject.addProperty("message", message);
        }
        Integer mediatedNetworkCode = hideReason.getMediatedNetworkCode();
        if (mediatedNetworkCode != null) {
            jsonObject.addProperty("mediatedNetworkCode", mediatedNetworkCode);
        }
        String mediatedNetworkMessage = hideReason.getMediatedNetworkMessage();
        if (mediatedNetworkMessage != null) {
            jsonObject.addProperty("mediatedNetworkMessage", mediatedNetworkMessage);
        }
        // A null floorInfo leaves out floor, floorIndex, payload and fid together.
        Float floor = floorInfo != null ? floorInfo.floor : null;
        if (floor != null) {
            jsonObject.addProperty("floor", floor);
        }
        Integer floorIndex = floorInfo != null ? floorInfo.floorIndex : null;
        if (floorIndex != null) {
            jsonObject.addProperty("floorIndex", floorIndex);
        }
        String payload = floorInfo != null ? floorInfo.payload : null;
        if (payload != null) {
            jsonObject.addProperty("payload", payload);
        }
        // getResponseInfo() is dereferenced without a check, so a null response info throws
        // NullPointerException.
        jsonObject.addProperty("mt", hideReason.getResponseInfo().id);
        Integer floorId = floorInfo != null ? floorInfo.floorId : null;
        if (floorId != null) {
            jsonObject.addProperty("fid", floorId);
        }
        return jsonObject.toString();
    }
}
