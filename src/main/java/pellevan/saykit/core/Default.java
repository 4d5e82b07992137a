/*
 * A single shared instance of an SdkBaseModel subclass that adds no members.
 */
package pellevan.saykit.core;

public final class Default extends SdkBaseModel {
    public static final Default INSTANCE = new Default();
}
