package pellevan.saykit.core;

import kotlin.enums.EnumEntriesKt;

public enum PriorityMode {
    NothingElse("NothingElse"),
    HighestRevenue("Costly"),
    Priority("Same"),
    Force("Force");

    /**
     * Differs from name() for HighestRevenue and Priority, so match strings against the label.
     */
    public final String label;

    static {
        EnumEntriesKt.enumEntries(new PriorityMode[]{NothingElse, HighestRevenue, Priority, Force});
    }

    PriorityMode(String label) {
        this.label = label;
    }
}
