/*
 * Web-shop login event carrying its arguments as an insertion-ordered map.
 */
package pellevan.saykit.core

internal data class WebShopLogin(val arguments: LinkedHashMap<String, Any?>) : WebShopEvent()
