/*
 * Gives Gson the ServerResponse type through a TypeToken subclass.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken

class ServerResponseTypeToken : TypeToken<ServerResponse>()
