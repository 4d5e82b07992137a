/*
 * Makes ScreenHost another name for DebugMenuActivity.
 */
package pellevan.saykit.core

import pellevan.saykit.feature.debug.DebugMenuActivity

typealias ScreenHost = DebugMenuActivity
