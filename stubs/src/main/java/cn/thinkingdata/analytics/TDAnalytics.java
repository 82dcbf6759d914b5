/**
 * Stand-in for ThinkingData's static entry point. Sends nothing: init makes one ThinkingAnalyticsSDK per config name
 * in sInstances; the other calls keep what they are given (login id, auto-track mask, third-party sharing mask,
 * log switch, calibrated time, dynamic super properties) for the instances and for tests to read.
 */
package cn.thinkingdata.analytics;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TDAnalytics {

    /** Gives the super properties merged into every tracked event. */
    public interface DynamicSuperPropertiesProvider {
        JSONObject getDynamicSuperProperties();
    }

    public static final Map<String, ThinkingAnalyticsSDK> sInstances = new ConcurrentHashMap<>();

    public static volatile String loginId;
    public static volatile int autoTrackMask;
    public static volatile int thirdPartySharingMask;
    public static volatile boolean logEnabled;
    public static volatile long calibratedTime;
    static volatile DynamicSuperPropertiesProvider dynamicSuperProperties;

    private TDAnalytics() {
    }

    public static void init(TDConfig config) {
        sInstances.putIfAbsent(config.getName(), new ThinkingAnalyticsSDK(config));
    }

    public static void enableAutoTrack(int autoTrackEventTypes) {
        autoTrackMask = autoTrackEventTypes;
    }

    public static void calibrateTime(long timestamp) {
        calibratedTime = timestamp;
    }

    public static void login(String accountId) {
        loginId = accountId;
    }

    public static void enableThirdPartySharing(int types) {
        thirdPartySharingMask = types;
    }

    public static void setDynamicSuperProperties(DynamicSuperPropertiesProvider provider) {
        dynamicSuperProperties = provider;
    }

    public static void enableLog(boolean enable) {
        logEnabled = enable;
    }
}
