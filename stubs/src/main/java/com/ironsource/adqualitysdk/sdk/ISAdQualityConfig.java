/** Stand-in for IronSource AdQuality's config: test mode and the init listener, made by its Builder. */
package com.ironsource.adqualitysdk.sdk;

/**
 * Built with test mode false unless set and an optional init listener, both readable only within
 * this package.
 */
public final class ISAdQualityConfig {
    final boolean testMode;
    final ISAdQualityInitListener initListener;

    private ISAdQualityConfig(boolean testMode, ISAdQualityInitListener initListener) {
        this.testMode = testMode;
        this.initListener = initListener;
    }

    public static final class Builder {
        private boolean testMode;
        private ISAdQualityInitListener initListener;

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder setAdQualityInitListener(ISAdQualityInitListener initListener) {
            this.initListener = initListener;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(testMode, initListener);
        }
    }
}
