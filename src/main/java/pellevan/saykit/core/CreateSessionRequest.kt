/*
 * Gson request body for starting a session, with each property mapped to a snake_case JSON key
 * through @SerializedName.
 */
package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

/**
 * By Gson's default, the four nullable fields are left out of the JSON when null unless null
 * serialization is turned on.
 */
private data class CreateSessionRequest(
    @SerializedName("app_key")
    val appKey: String,
    @SerializedName("store_country")
    val countryCode: String,
    @SerializedName("language")
    val language: String,
    @SerializedName("idfa")
    val idfa: String,
    @SerializedName("idfv")
    val idfv: String,
    @SerializedName("saykit")
    val sayKitVersion: String,
    @SerializedName("version")
    val appVersion: String,
    @SerializedName("ts")
    val timestampS: Long,
    @SerializedName("session_id")
    val appSessionId: String,
    @SerializedName("context")
    val context: String?,
    @SerializedName("external_id")
    val externalId: String?,
    @SerializedName("level")
    val level: Int?,
    @SerializedName("ptime")
    val playingTime: Long?,
)
