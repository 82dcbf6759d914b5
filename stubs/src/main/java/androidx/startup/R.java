package androidx.startup;

/** Stand-in for the R class that Android's build would generate for the androidx.startup AAR (ids pinned in res/values/public.xml). */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int androidx_startup = 0x7f120001;

        private string() {
        }
    }
}
