/*
 * Value object for a purchase request, made of a currency type and a cost. Two actions are equal
 * exactly when both fields match, and the hash combines both fields.
 */
package pellevan.saykit.core;

public final class InvokePurchaseAction extends PurchaseAction {

    public final CurrencyType currencyType;

    public final int cost;

    public InvokePurchaseAction(CurrencyType currencyType, int cost) {
        this.currencyType = currencyType;
        this.cost = cost;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InvokePurchaseAction)) {
            return false;
        }
        InvokePurchaseAction action = (InvokePurchaseAction) other;
        if (this.currencyType != action.currencyType) {
            return false;
        }
        return this.cost == action.cost;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-based combination: a currency hash of 7 and a cost of 100 give
        // 7*31+100 = 317. currencyType must be non-null here.
        int hash = this.currencyType.hashCode() * 31;
        return Integer.hashCode(this.cost) + hash;
    }

    @Override
    public final String toString() {
        return "InvokePurchase(currencyType=" + this.currencyType + ", cost=" + this.cost + ")";
    }
}
