/*
 * Priority modes that each carry a string label; the HighestRevenue and Priority labels differ
 * from their names.
 */
package pellevan.saykit.core;

public enum PriorityMode {
    NothingElse("NothingElse"),
    HighestRevenue("Costly"),
    Priority("Same"),
    Force("Force");

    public final String label;

    PriorityMode(String label) {
        this.label = label;
    }
}
