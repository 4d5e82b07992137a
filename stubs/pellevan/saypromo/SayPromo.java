package pellevan.saypromo;

/** Stand-in for SayPromo, the maker's other product: its version, which SdkVersionProvider reports. */
public final class SayPromo {
    public static final class Version {
        public static String getName() {
            return "standin";
        }
    }
}
