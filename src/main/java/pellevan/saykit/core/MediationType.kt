package pellevan.saykit.core

import com.google.gson.annotations.SerializedName

/**
 * A mediation. [id] is its key in the remote mediation matrix and its "mt" in the loaders and the
 * events; the ordinal picks its provider (0 primary, 1 fallback).
 */
enum class MediationType(@JvmField val id: Int) {
    @SerializedName("1")
    Max(1),

    @SerializedName("2")
    Admob(2);

    val code: Int
        get() = id
}
