/*
 * Shows one HTML banner in a WebView. loadAd fetches markup from serverUrl off the main thread,
 * loads it, and reports failure, load, impression and click to the Listener. Set serverUrl, the
 * size and the ad unit id first, since the request and the WebView size come from them. All loads
 * run in one main-thread scope, and destroy cancels that scope.
 */
package com.zenvovel.ads.banner

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.zenvovel.ads.AdError
import com.zenvovel.ads.AdSize
import com.zenvovel.ads.html.models.HtmlWebResourceRequest
import com.zenvovel.ads.network.http.RequestFactory
import com.zenvovel.ads.okhttp.OkHttpClientFactory
import com.zenvovel.ads.okhttp.extensions.execute
import java.io.IOException
import kotlinx.coroutines.*

class BannerAd(context: Context) : FrameLayout(context) {

    interface Listener {
        fun onBannerClicked(ad: BannerAd)
        fun onBannerFailedToLoad(ad: BannerAd, error: AdError)
        fun onBannerImpression(ad: BannerAd)
        fun onBannerLoaded(ad: BannerAd)
    }

    companion object {
        /**
         * Shared by every banner; it forms both the request URL and the WebView base URL.
         */
        var serverUrl = ""

        /**
         * One OkHttp client with default settings, shared by all banners.
         */
        private val client = OkHttpClientFactory.create {}
    }

    // Private

    private var adSize = AdSize(0, 0)

    private var adUnitId = ""

    private var listener: Listener? = null

    private val coroutineScope = MainScope()

    private var loadJob: Job? = null

    private val webView = WebView(context).apply {
        webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) =
                onNavigation(HtmlWebResourceRequest(request))
        }
        this@BannerAd.addView(this)
    }

    // Public properties

    val adHeight get() = adSize.height

    // Example: 50 dp at hdpi density 1.5 gives 75 px; toInt drops any fraction.
    val adHeightPx get() = (adHeight * resources.displayMetrics.density).toInt()

    val adWidth get() = adSize.width

    val adWidthPx get() = (adWidth * resources.displayMetrics.density).toInt()

    var autoRefreshTime = 0L

    val isAutoRefreshEnabled get() = autoRefreshTime > 0

    val isDestroyed get() = !coroutineScope.isActive

    val isLoading get() = loadJob?.isActive == true

    // Private methods

    private fun onNavigation(request: HtmlWebResourceRequest) = when {
        request.isMraid || request.isZenvovel -> true
        // Only user-initiated links open externally and count as a click; others load inside the
        // WebView.
        request.hasGesture -> {
            context.startActivity(Intent(Intent.ACTION_VIEW, request.url))
            listener?.onBannerClicked(this)
            true
        }
        else -> false
    }

    private suspend fun requestCreative() = withContext(Dispatchers.IO) {
        val url = "$serverUrl/banner?adUnitId=${Uri.encode(adUnitId)}&width=$adWidth&height=$adHeight"
        val request = RequestFactory.getRequest(url) {} ?: throw IOException("Malformed URL: $url")
        client.execute(request).use {
            // A 204 counts as successful in OkHttp, so its empty body ends as No fill.
            val html = it.body()?.string()
            if (!it.isSuccessful) throw IOException("HTTP ${it.code()}")
            if (html.isNullOrEmpty()) throw IOException("No fill")
            html
        }
    }

    // Public methods

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
        webView.layoutParams = LayoutParams(adWidthPx, adHeightPx)
    }

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun destroy() {
        coroutineScope.cancel()
        webView.destroy()
    }

    fun loadAd() {
        // A load already in flight, or a destroyed banner, makes this a no-op.
        if (isLoading || isDestroyed) return
        // Cancels a pending auto-refresh delay before a new chain starts.
        coroutineScope.coroutineContext.cancelChildren()
        loadJob = coroutineScope.launch {
            val html = try {
                requestCreative()
            } catch (e: IOException) {
                // The IOException message, such as HTTP 500 or No fill, becomes the AdError text.
                listener?.onBannerFailedToLoad(this@BannerAd, AdError("${e.message}"))
                return@launch
            }
            webView.loadDataWithBaseURL(serverUrl, html, "text/html", "UTF-8", null)
            listener?.onBannerLoaded(this@BannerAd)
            if (isShown) listener?.onBannerImpression(this@BannerAd)
            // A separate coroutine lets loadJob finish, so the later loadAd is not blocked by
            // isLoading.
            if (isAutoRefreshEnabled) coroutineScope.launch {
                delay(autoRefreshTime)
                loadAd()
            }
        }
    }
}
