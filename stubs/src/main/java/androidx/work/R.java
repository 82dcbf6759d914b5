package androidx.work;

/** Stand-in for the R class that Android's build would generate for the work-runtime AAR (ids pinned in res/values/public.xml). */
public final class R {
    private R() {
    }

    public static final class bool {
        public static final int workmanager_test_configuration = 0x7f020000;

        private bool() {
        }
    }
}
