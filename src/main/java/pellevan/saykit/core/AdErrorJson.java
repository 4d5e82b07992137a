package pellevan.saykit.core;

import com.google.gson.JsonObject;

public abstract class AdErrorJson {
    /**
     * Optional fields are left out rather than written as JSON null. code and mt are always
     * present. A null floorInfo drops floor, floorIndex, payload and fid together.
     */
    public static final String errorToJson(HideReason hideReason, FloorInfo floorInfo) {
        JsonObject jsonObject = new JsonObject();
        String adUnitId = hideReason.getAdUnitId();
        if (adUnitId != null) {
            jsonObject.addProperty("ad_unit_id", adUnitId);
        }
        jsonObject.addProperty("code", Integer.valueOf(hideReason.getCode()));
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
        Float f = floorInfo != null ? floorInfo.floor : null;
        if (f != null) {
            jsonObject.addProperty("floor", f);
        }
        Integer num = floorInfo != null ? floorInfo.floorIndex : null;
        if (num != null) {
            jsonObject.addProperty("floorIndex", num);
        }
        String str = floorInfo != null ? floorInfo.payload : null;
        if (str != null) {
            jsonObject.addProperty("payload", str);
        }
        // mt is the response info's id. It is read without a null check, unlike the other fields.
        jsonObject.addProperty("mt", Integer.valueOf(hideReason.getResponseInfo().id));
        Integer num2 = floorInfo != null ? floorInfo.floorId : null;
        if (num2 != null) {
            jsonObject.addProperty("fid", num2);
        }
        return jsonObject.toString();
    }
}
