/*
 * An abstract subclass of SdkBase that adds no members of its own.
 */
package pellevan.saykit.core;

public abstract class SdkBaseAdapter extends SdkBase {
}
