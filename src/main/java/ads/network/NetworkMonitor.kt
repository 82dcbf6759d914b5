/*
 * Watches device connectivity and fetches the ad configuration again whenever a network becomes
 * available. startMonitoring saves the manager and callback in shared fields, logs once when no
 * connected network exists, and then registers the callback. stopMonitoring unregisters through
 * those same fields, so it has no effect unless startMonitoring ran first. A lost network is only
 * logged.
 */
package ads.network

import decoder.StringDecoder
import ad.config.AdConfigFetcher
import ad.event.AdManager2
import app.core.AppLog
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

object NetworkMonitor {
    @JvmField
    var connectivityManager: ConnectivityManager? = null
    @JvmField
    var networkCallback: ConnectivityManager.NetworkCallback? = null

    @JvmStatic
    fun startMonitoring() {
        // The unchecked cast throws if the returned service is null or of another type.
        connectivityManager =
            AdManager2.getApplication().getSystemService(StringDecoder.decode("", "")) as ConnectivityManager

        val activeNetwork = connectivityManager?.activeNetworkInfo
        if (activeNetwork == null || !activeNetwork.isConnected || !activeNetwork.isAvailable) {
            AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
        }

        // Transport types added together are alternatives, so any network with internet capability
        // over either Wi-Fi or cellular matches.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            // This fires for each matching network that connects, so the config fetch can run more
            // than once, for example when Wi-Fi and cellular both come up.
            override fun onAvailable(network: Network) {
                onNetworkAvailable()
            }

            override fun onLost(network: Network) {
                onNetworkLost()
            }

            override fun onCapabilitiesChanged(
                network: Network,
                capabilities: NetworkCapabilities
            ) {
                // 不做处理
            }
        }

        if (connectivityManager != null) {
            connectivityManager!!.registerNetworkCallback(request, networkCallback!!)
        }
    }

    @JvmStatic
    fun stopMonitoring() {
        if (networkCallback != null && connectivityManager != null) {
            connectivityManager!!.unregisterNetworkCallback(networkCallback!!)
        }
    }

    @JvmStatic
    fun onNetworkAvailable() {
        AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
        AdConfigFetcher.fetchConfig()
    }

    @JvmStatic
    fun onNetworkLost() {
        AppLog.logWithTag(AppLog.defaultTag, StringDecoder.decode("", ""))
    }
}
