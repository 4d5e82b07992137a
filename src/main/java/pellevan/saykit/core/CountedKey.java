/*
 * Immutable pair of a name and an integer count, exposed as a KeyedItem.
 */
package pellevan.saykit.core;

public final class CountedKey implements KeyedItem {
    public final String name;

    public final int count;

    public CountedKey(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
