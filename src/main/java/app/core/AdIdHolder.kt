/*
 * Caches the advertising ID in memory and in PrefsStore. fetchAdId looks it up from Play services
 * on an IO coroutine, stores any non-empty result and then calls ThinkingTracker.loginUser.
 * loadAdId returns the in-memory value, or the stored one from an earlier run if no fetch has
 * finished yet.
 */
package app.core

import decoder.StringDecoder
import android.app.Application
import android.text.TextUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdIdHolder {

    var adId: String? = null

    fun loadAdId(): String? {
        // TextUtils.isEmpty treats null and "" alike, so an empty cached value also causes a
        // reread from prefs.
        if (TextUtils.isEmpty(adId)) {
            adId = PrefsStore.getInstance().prefs
                .getString(StringDecoder.decode("", ""), null)
        }
        return adId
    }

    fun fetchAdId(application: Application) {
        // getAdvertisingIdInfo blocks and must not run on the main thread. Each call starts a new
        // scope that nothing keeps.
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            val adInfo = try {
                AdvertisingIdClient.getAdvertisingIdInfo(application)
            } catch (e: IOException) {
                AppLog.log(StringDecoder.decode("", ""))
                null
            } catch (e: GooglePlayServicesNotAvailableException) {
                AppLog.log(StringDecoder.decode("", ""))
                null
            } catch (e: Exception) {
                AppLog.log(StringDecoder.decode("", "") + e)
                null
            }
            // On any failure adInfo is null, so adId stays unchanged and loginUser is skipped.
            adInfo?.let {
                // adId is set even when the returned id is empty. loginUser still runs, but prefs
                // keep the old value.
                adId = it.id
                AppLog.log(StringDecoder.decode("", "") + adId + StringDecoder.decode("", ""))
                if (!TextUtils.isEmpty(adId)) {
                    PrefsStore.getInstance().putString(StringDecoder.decode("", ""), adId)
                }
                ThinkingTracker.loginUser()
            }
        }
    }
}
