/*
 * Gives Unity callers a banner ad. It wraps the SDK banner view and places it in a full-screen
 * RelativeLayout overlay on top of the activity content, positioned by gravity. loadAd attaches
 * the overlay once and starts loading. destroy tears down the banner and detaches the overlay.
 * Both run in a main-dispatcher scope, and banner events are passed on to the optional listener.
 */
package com.zenvovel.ads.unity

import android.app.Activity
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.Keep
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdSize
import com.zenvovel.ads.extensions.removeFromParent
import com.zenvovel.ads.unity.extensions.getAsLayoutGravity
import com.zenvovel.ads.unity.utils.SafeInsets
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

@Keep
@Suppress("unused")
class BannerAd internal constructor(
    private val activity: Activity,
    val adUnitId: String,
    val adSize: AdSize,
    val adPosition: Int
) {

    // Private

    private val bannerAd by lazy {
        // The banner's listener is adListener rather than the public listener field, so listener
        // can be replaced or cleared after the banner is created.
        com.zenvovel.ads.banner.BannerAd(activity).apply {
            setAdSize(adSize)
            setAdUnitId(adUnitId)
            setListener(adListener)
        }
    }

    private val container: RelativeLayout by lazy(::buildContainer)

    /**
     * MainScope uses the main dispatcher, so the view work in loadAd and destroy runs on the UI
     * thread.
     */
    private val coroutineScope by lazy(::MainScope)

    // Public properties

    val adHeight get() = bannerAd.adHeight

    val adHeightPx get() = bannerAd.adHeightPx

    val adWidth get() = bannerAd.adWidth

    val adWidthPx get() = bannerAd.adWidthPx

    var autoRefreshTime: Long
        get() = bannerAd.autoRefreshTime
        set(value) {
            bannerAd.autoRefreshTime = value
        }

    val isAutoRefreshEnabled get() = bannerAd.isAutoRefreshEnabled

    val isDestroyed get() = bannerAd.isDestroyed

    val isLoading get() = bannerAd.isLoading

    var listener: com.zenvovel.ads.banner.BannerAd.Listener? = null

    // Private methods

    private fun addContainer() {
        // Keeps repeated loadAd calls from adding the overlay a second time.
        if (container.parent != null) return

        val layoutParams = RelativeLayout.LayoutParams(
            /* width = */ ViewGroup.LayoutParams.MATCH_PARENT,
            /* height = */ ViewGroup.LayoutParams.MATCH_PARENT
        )

        activity.addContentView(container, layoutParams)
    }

    private fun removeContainer() {
        container.removeFromParent()
    }

    // Sub-routines

    private fun buildContainer() = RelativeLayout(activity).apply {
        setGravity(adPosition.getAsLayoutGravity())

        val layoutParams = RelativeLayout.LayoutParams(
            /* width = */ ViewGroup.LayoutParams.WRAP_CONTENT,
            /* height = */ ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Keeps the banner clear of display cutouts and system bars
        SafeInsets.apply(activity, layoutParams)

        addView(bannerAd, layoutParams)
    }

    /**
     * Reads listener at each event, so events go to whichever listener is set at that moment and
     * are dropped while it is null.
     */
    private val adListener = object : com.zenvovel.ads.banner.BannerAd.Listener {
        override fun onBannerClicked(ad: com.zenvovel.ads.banner.BannerAd) {
            listener?.onBannerClicked(ad)
        }

        override fun onBannerFailedToLoad(ad: com.zenvovel.ads.banner.BannerAd, error: AdError) {
            listener?.onBannerFailedToLoad(ad, error)
        }

        override fun onBannerImpression(ad: com.zenvovel.ads.banner.BannerAd) {
            listener?.onBannerImpression(ad)
        }

        override fun onBannerLoaded(ad: com.zenvovel.ads.banner.BannerAd) {
            listener?.onBannerLoaded(ad)
        }
    }

    // Public methods

    fun destroy() {
        // The banner is destroyed first, then the overlay holding it is removed from the
        // activity's view hierarchy.
        coroutineScope.launch {
            bannerAd.destroy()
            removeContainer()
        }
    }

    fun loadAd() {
        // The overlay is attached before loading, so the banner view is already in the activity's
        // hierarchy when loading starts.
        coroutineScope.launch {
            addContainer()
            bannerAd.loadAd()
        }
    }
}
