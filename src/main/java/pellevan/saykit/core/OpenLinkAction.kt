/*
 * Stateless action: any two instances are equal and share one constant hash code.
 */
package pellevan.saykit.core

class OpenLinkAction : AppAction() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is OpenLinkAction
    }

    override fun toString(): String = "OpenLink(url=https://studio.example/)"

    override fun hashCode(): Int = 1766102272
}
