/*
 * Interface with no members, usable only as a type tag.
 */
package pellevan.saykit.core;

public interface EmptyListener {
}
