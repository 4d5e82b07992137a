/*
 * Display result that carries the error message of a failed display.
 */
package pellevan.saykit.core

internal data class DisplayFailed(val errorMessage: String) : DisplayResult
