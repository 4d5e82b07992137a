package pellevan.saykit.core;

/** The DNS ad-block probe's findings (DnsAdBlockCheck). */
public final class AdBlockDetector {
    /** What one probe saw: the address the host resolved to, the failure's class name, the time it took. */
    public static final class CheckDetails {
        private String address;
        private String errorName;
        private long durationMs;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setErrorName(String errorName) {
            this.errorName = errorName;
        }

        public void setDurationMs(long durationMs) {
            this.durationMs = durationMs;
        }

        @Override
        public String toString() {
            return "CheckDetails(address=" + address + ", errorName=" + errorName + ", durationMs=" + durationMs + ")";
        }
    }
}
