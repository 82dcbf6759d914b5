/*
 * Wraps an IronSource LevelPlay banner as an AdTask. load creates a standard, non-adaptive banner
 * for the activity held by AdManager2, attaches a listener and posts loadBanner to the main
 * thread. When the banner loads, the listener marks it loaded, reports the elapsed seconds and
 * calls show. show adds the layout to the activity's content view at the bottom or top, following
 * AdManager.bannerMode, and only while AdManager.isBannerVisible is set. hideBanner removes and
 * destroys a shown layout and resets state, and release loads again with the stored unit id and
 * callback.
 */
package ads

import decoder.StringDecoder
import ad.api.AdCallback
import ad.api.AdTask
import ad.api.LoadState
import ad.api.AdTask.Companion.millisToSeconds
import ad.event.AdManager
import ad.event.AdManager2
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import app.core.AppLog
import app.core.MainHandler
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener

class BannerAd : AdTask() {

    /**
     * Set by load once createBanner returns a layout and cleared by hideBanner; isReady needs it
     * non-null.
     */
    var bannerLayout: IronSourceBannerLayout? = null
    /**
     * True only from onAdLoaded until a load failure, a leave-application event or a hide;
     * together with bannerLayout it decides isReady.
     */
    var loaded = false

    override fun load(adUnitId: String?, callback: AdCallback?) {
        this.adUnitId = adUnitId
        this.listener = callback

        // These early returns mean repeated calls do not create a second layout while one is
        // loading or already loaded.
        if (isReady()) {
            AppLog.log(StringDecoder.decode("", ""))
            return
        }
        if (state == LoadState.LOADING) {
            AppLog.log(StringDecoder.decode("", ""))
            return
        }

        // timeoutMillis marks the start of the load, so onAdLoaded can report elapsed time: a load
        // that finishes 2500 ms later reports millisToSeconds(2500).
        postStartTimer()
        state = LoadState.LOADING
        timeoutMillis = System.currentTimeMillis()

        // With no current activity the block is skipped, leaving state LOADING with the timer
        // running and no callback fired.
        val currentActivity = AdManager2.currentActivity.get()
        currentActivity?.let { activity ->
            ISBannerSize.BANNER.setAdaptive(false)
            // If createBanner returns null, the run branch reports onError with a null code
            // instead.
            IronSource.createBanner(activity, ISBannerSize.BANNER)?.also {
                bannerLayout = it
                it.setLevelPlayBannerListener(object : LevelPlayBannerListener {
                    override fun onAdLoaded(adInfo: AdInfo?) {
                        loaded = true
                        cancelTimer()
                        state = LoadState.LOADED
                        // Elapsed time is measured from the start of the load, then timeoutMillis
                        // is reset so later timing starts from display.
                        callback?.onLoadSucceeded(this@BannerAd, millisToSeconds(System.currentTimeMillis() - timeoutMillis))
                        timeoutMillis = System.currentTimeMillis()
                        // Display starts straight from load success, so callers do not have to
                        // call show after loading.
                        show(StringDecoder.decode("", ""))
                    }

                    override fun onAdLoadFailed(error: IronSourceError?) {
                        loaded = false
                        cancelTimer()
                        state = LoadState.FAILED
                        hideBanner()
                        callback?.onError(error?.errorCode, error?.errorMessage)
                        timeoutMillis = System.currentTimeMillis()
                    }

                    override fun onAdClicked(adInfo: AdInfo?) {
                        callback?.onClick(StringDecoder.decode("", ""))
                    }

                    // Leaving the app is handled like a failure: loaded is cleared and state set
                    // to FAILED, so isReady returns false and the next load builds a new banner.
                    override fun onAdLeftApplication(adInfo: AdInfo?) {
                        loaded = false
                        state = LoadState.FAILED
                        callback?.onClosed(false, StringDecoder.decode("", ""))
                    }

                    override fun onAdScreenPresented(adInfo: AdInfo?) {
                        callback?.onShown(StringDecoder.decode("", ""))
                    }

                    override fun onAdScreenDismissed(adInfo: AdInfo?) {

                    }
                })
                // loadBanner is posted to the main thread, so onLoadStarted below fires before the
                // SDK load actually begins.
                MainHandler.post { IronSource.loadBanner(bannerLayout) }
                callback?.onLoadStarted()
            } ?: run { callback?.onError(null, StringDecoder.decode("", "")) }
        }
    }

    /**
     * Readiness needs both a layout and a finished load, and a true result also forces state back
     * to LOADED.
     */
    override fun isReady(): Boolean {
        val isReady = bannerLayout != null && loaded
        if (isReady) state = LoadState.LOADED
        return isReady
    }

    override fun show(placement: String) {
        // show does nothing when banners are switched off, no activity is held, the banner is not
        // ready or it is already on screen.
        if (!AdManager.isBannerVisible) return

        val currentActivity = AdManager2.currentActivity.get() ?: return
        if (!isReady() || bannerLayout?.isShown == true) return

        val rootView = currentActivity.findViewById<ViewGroup>(android.R.id.content)
        // The layout work is posted to the content view's queue, so it runs on the UI thread.
        rootView?.post {
            // 0 puts the banner at the bottom of the screen, anything else at the top
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { gravity = if (AdManager.bannerMode == 0) Gravity.BOTTOM else Gravity.TOP }

            bannerLayout?.layoutParams = layoutParams
            bannerLayout?.setBackgroundColor(Color.WHITE)

            val banner = bannerLayout
            // The parent check stops the same view being added twice, which ViewGroup.addView
            // would reject with an exception.
            if (banner != null && banner.parent == null) {
                rootView.addView(banner)
                listener?.onShown()
                AppLog.log(StringDecoder.decode("", ""))
            } else AppLog.log(StringDecoder.decode("", ""))
        }
    }

    /**
     * Removes each IronSourceBannerLayout child that is currently shown, destroys it through the
     * SDK and resets loaded, state and bannerLayout, so isReady becomes false. A layout that is
     * hidden or detached is left alone.
     */
    override fun hideBanner() {
        val currentActivity = AdManager2.currentActivity.get()
        val rootView = currentActivity?.findViewById<ViewGroup>(android.R.id.content)
        rootView?.post {
            rootView.children.forEach { v ->
                if ((v is IronSourceBannerLayout) && v.isShown) {
                    rootView.removeView(v)
                    IronSource.destroyBanner(v)
                    loaded = false
                    state = LoadState.FAILED
                    bannerLayout = null
                    listener?.onClosed(false, StringDecoder.decode("", ""))
                }
            }
        }
    }

    /**
     * Starts a new load with the stored id and callback, which returns early if a banner is still
     * ready.
     */
    override fun release() {
        load(adUnitId, listener)
    }
}
