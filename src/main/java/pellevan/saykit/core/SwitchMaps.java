/*
 * Builds a table once, at class load, indexed by AdLoadStatus ordinal, for use in switch
 * statements. The status with ordinal 4 maps to case 1, and every other status keeps the default
 * 0.
 */
package pellevan.saykit.core;

public abstract class SwitchMaps {
    public static final int[] LOAD_STATUS_CASES;

    static {
        int[] loadStatusMap = new int[AdLoadStatus.values().length];
        try {
            loadStatusMap[4] = 1;
        } catch (NoSuchFieldError e) {
        }
        LOAD_STATUS_CASES = loadStatusMap;
        int[] showStatusMap = new int[AdType.values().length];
        try {
            showStatusMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            showStatusMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        int[] adTypeMap = new int[AdType.values().length];
        try {
            adTypeMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            adTypeMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
