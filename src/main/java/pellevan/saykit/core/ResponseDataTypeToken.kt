/*
 * Gson type token carrying the ResponseData type for deserialization.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

internal class ResponseDataTypeToken : TypeToken<ResponseData>()
