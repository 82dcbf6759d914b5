package testsupport

import ad.event.AdManager2
import android.app.Application
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import app.core.FbInfoSerializer
import com.example.ad_lib.sdk.bean.SDKConfig
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import org.robolectric.Robolectric

/**
 * The library and the stand-ins keep their state in singletons, which outlive a test in Robolectric's sandbox.
 * [reset] puts every static field of them back to the value it had when first seen, and empties their collections.
 */
object SdkState {
    private val CLASSES = listOf(
        "ad.event.AdManager2", "ad.event.AdManager", "ad.event.AdPreloader", "ad.config.AdConfigFetcher",
        "com.example.ad_lib.ad.SplashManager", "app.billing.PurchaseManager", "app.core.ThinkingTracker",
        "app.core.PrefsStore", "app.core.AdIdHolder", "app.core.ShareHelper", "ad.login.facebook.FacebookLoginHelper",
        "ads.network.NetworkMonitor", "app.ads.appopen.AppOpenManager", "ads.IronSourceManager",
        "com.ironsource.mediationsdk.IronSource", "com.google.android.gms.ads.MobileAds", "com.adjust.sdk.Adjust",
        "cn.thinkingdata.analytics.TDAnalytics", "com.facebook.AccessToken", "com.facebook.FacebookSdk",
        "com.google.firebase.analytics.ktx.AnalyticsKt", "com.android.billingclient.api.BillingClient",
        "com.android.billingclient.api.BillingClient\$TestStore",
    )
    private val initial = HashMap<Field, Any?>()

    fun reset() {
        for (name in CLASSES) {
            for (field in Class.forName(name).declaredFields) {
                if (!Modifier.isStatic(field.modifiers) || field.name == "INSTANCE" || field.isSynthetic) continue
                field.isAccessible = true
                val value = field.get(null)
                (value as? MutableCollection<*>)?.clear()
                (value as? MutableMap<*, *>)?.clear()
                if (Modifier.isFinal(field.modifiers)) continue
                if (field !in initial) initial[field] = value else field.set(null, initial[field])
            }
        }
    }

    /** A configuration as the host app's asset would hold it. */
    const val CONFIG_JSON = """{"isAppKey":" iskey ","requestConfig":{"app_name":" demo "},"ajConfig":{"token":" adjtoken ","key":null},
        "thConfig":{"app_id":"td-app","server_url":"https://td.invalid"},
        "gpConfig":{"isNeedPurchase":true,"license_key":null,"consumableIds":[{"productId":"coins","dollar_price":"0.99"}],
        "nonConsumableIds":[{"productId":"no_ads","dollar_price":"2.99"}],"subscribeIds":[{"productId":"vip","dollar_price":"4.99"}],
        "adjust_event_key":"evt"},"fool":null}"""

    private fun setAdManager2(name: String, value: Any?) =
        AdManager2::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)

    /**
     * The state AdManager2.init leaves where it stops (NetworkMonitor's hidden service name), with the licence check
     * passed: the test's own configuration loaded and no package list, so the later checks are not reached.
     */
    fun initialized(app: Application, json: String = CONFIG_JSON): SDKConfig {
        val config = FbInfoSerializer.fromJson(json, SDKConfig::class.java)!!
        setAdManager2("config", config)
        setAdManager2("application", app)
        AdManager2.initialized = true
        return config
    }

    /** What Android does at process start for WorkManager and ProcessLifecycleOwner (manifest providers). */
    fun startAndroidxInitializers() {
        for ((cls, names) in listOf(
            AppInitializer::class.java to listOf("sInstance"),
            WorkManagerImpl::class.java to listOf("sDelegatedInstance", "sDefaultInstance"),
        )) {
            for (name in names) cls.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }
}
