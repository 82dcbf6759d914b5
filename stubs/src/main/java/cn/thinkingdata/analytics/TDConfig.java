/** Stand-in for ThinkingData's project config: app id (its name), server url, default time zone and mode, as set. */
package cn.thinkingdata.analytics;

import android.content.Context;

import java.util.TimeZone;

public final class TDConfig {

    public enum ModeEnum {
        NORMAL
    }

    final String appId;
    final String serverUrl;
    TimeZone defaultTimeZone = TimeZone.getDefault();
    ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(appId, serverUrl);
    }

    public void setDefaultTimeZone(TimeZone timeZone) {
        this.defaultTimeZone = timeZone;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    public String getName() {
        return appId;
    }
}
