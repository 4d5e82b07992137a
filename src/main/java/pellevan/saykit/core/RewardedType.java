/*
 * A named ad type that always reports the name Rewarded and the Rewarded ad type id, whatever name
 * it was built with.
 */
package pellevan.saykit.core;

public final class RewardedType implements NamedType {
    public final String name;

    public RewardedType(String name) {
        this.name = name;
    }

    @Override
    public final String getName() {
        return "Rewarded";
    }

    @Override
    public final int getType() {
        return AdType.Rewarded.id;
    }
}
