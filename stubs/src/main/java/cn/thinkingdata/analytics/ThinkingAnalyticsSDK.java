/**
 * Stand-in for a ThinkingData project instance. Sends nothing: track records the event (name, its properties merged
 * over the dynamic super properties, the logged-in account id) in events, user_setOnce records its properties in
 * userSetOnce; getTimeString formats in the config's default time zone.
 */
package cn.thinkingdata.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class ThinkingAnalyticsSDK {

    /** One tracked event. */
    public static final class Event {
        public final String name;
        public final JSONObject properties;
        public final String accountId;

        Event(String name, JSONObject properties, String accountId) {
            this.name = name;
            this.properties = properties;
            this.accountId = accountId;
        }
    }

    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> userSetOnce = Collections.synchronizedList(new ArrayList<>());

    private final TDConfig config;

    ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }

    /**
     * ThinkingData's SDK adds preset properties and the event time, then queues the event for
     * upload to the configured server; this stub only merges the given properties over the super
     * properties and records the result.
     */
    public void track(String eventName, JSONObject properties) {
        JSONObject merged = new JSONObject();
        TDAnalytics.DynamicSuperPropertiesProvider provider = TDAnalytics.dynamicSuperProperties;
        if (provider != null) {
            copy(provider.getDynamicSuperProperties(), merged);
        }
        copy(properties, merged);
        events.add(new Event(eventName, merged, TDAnalytics.loginId));
    }

    public void user_setOnce(JSONObject properties) {
        userSetOnce.add(copy(properties, new JSONObject()));
    }

    public String getTimeString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(config.defaultTimeZone);
        return format.format(date);
    }

    private static JSONObject copy(JSONObject from, JSONObject to) {
        if (from == null) {
            return to;
        }
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                to.put(key, from.opt(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return to;
    }
}
