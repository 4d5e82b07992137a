/*
 * Gives AndroidX's Fragment a second name, HostFragment; the two are interchangeable.
 */
package pellevan.saykit.core

import androidx.fragment.app.Fragment

typealias HostFragment = Fragment
