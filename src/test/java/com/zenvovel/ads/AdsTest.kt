/*
 * Robolectric tests for the banner flow, the HTTP helpers and the geocoder wrapper, run at hdpi
 * density against a local MockWebServer. Tests enqueue responses, load banners through loadBanner
 * and check the callbacks EventLog records. navigate calls the WebView's client directly with a
 * fake request to check how links are handled.
 */
package com.zenvovel.ads

import android.app.Activity
import android.location.*
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.Gravity
import android.webkit.*
import android.widget.RelativeLayout
import com.zenvovel.ads.banner.BannerAd as Banner
import com.zenvovel.ads.internal.extensions.awaitFromLocation
import com.zenvovel.ads.network.http.HttpRequests
import com.zenvovel.ads.unity.BannerAd
import java.time.Duration.ofSeconds
import java.util.Locale
import kotlinx.coroutines.*
import okhttp3.mockwebserver.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Records each callback as a string and keeps the banner that sent it, so tests can reach its
 * WebView and parent.
 */
internal class EventLog : Banner.Listener {
    val events = mutableListOf<String>()
    lateinit var banner: Banner
    private fun log(ad: Banner, event: String) = println(event).also { banner = ad; events += event }
    override fun onBannerClicked(ad: Banner) = log(ad, "clicked")
    override fun onBannerFailedToLoad(ad: Banner, error: AdError) = log(ad, "failed: ${error.message}")
    override fun onBannerImpression(ad: Banner) = log(ad, "impression")
    override fun onBannerLoaded(ad: Banner) = log(ad, "loaded")
}

/**
 * Polls up to 300 times, about three seconds, running queued main-looper tasks between checks so
 * the load's main-thread continuation can execute.
 */
internal fun idleUntil(condition: () -> Boolean) = repeat(300) {
    if (condition()) return
    shadowOf(getMainLooper()).idle()
    Thread.sleep(10)
}

/**
 * Loads a 320x50 banner in a freshly set-up activity, then returns after the first new event or
 * when polling gives up.
 */
internal fun loadBanner(adUnitId: String, position: Int, log: EventLog, refresh: Long = 0) =
    BannerAd(buildActivity(Activity::class.java).setup().get(), adUnitId, AdSize(320, 50), position).apply {
        autoRefreshTime = refresh
        listener = log
        val count = log.events.size
        loadAd()
        idleUntil { log.events.size > count }
    }

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "hdpi")
class AdsTest {

    /**
     * Pointing serverUrl at the mock server before any load sends every banner request there.
     */
    private val server = MockWebServer().apply { Banner.serverUrl = "http://$hostName:$port" }
    private val log = EventLog()
    private val ok = MockResponse().setBody("ad")

    private fun loadAd(response: MockResponse, refresh: Long = 0) =
        server.enqueue(response).let { loadBanner("unit 1", 1, log, refresh) }

    /**
     * Returns the client's override decision; true means the banner handled the link itself.
     */
    private fun navigate(url: String, gesture: Boolean): Boolean {
        val webView = log.banner.getChildAt(0) as WebView
        return shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun hasGesture() = gesture
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = null
        })
    }

    @Test
    fun showsBannerAfterNoFillAndOpensClick() {
        // The 204 yields No fill; the second load receives the creative.
        loadAd(MockResponse().setResponseCode(204))
        val ad = loadAd(ok)

        // Both loads share this path; the space in unit 1 is percent-encoded.
        assertEquals("/banner?adUnitId=unit%201&width=320&height=50", server.takeRequest().path)
        assertEquals("ad", shadowOf(log.banner.getChildAt(0) as WebView).lastLoadDataWithBaseURL.data)
        // At density 1.5, 320x50 dp becomes 480x75 px.
        assertEquals(listOf(320, 50, 480, 75), listOf(ad.adWidth, ad.adHeight, ad.adWidthPx, ad.adHeightPx))
        // Position 1 maps to bottom center on the banner's parent layout.
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, (log.banner.parent as RelativeLayout).gravity)

        // Both scheme links are consumed, while a link without a gesture is left to the WebView.
        assertTrue(navigate("mraid://close", true) && navigate("ZENVOVEL://open", true))
        assertFalse(navigate("close", false))
        assertTrue(navigate("http://ad.test", true))
        assertEquals("http://ad.test", shadowOf(log.banner.context as Activity).nextStartedActivity.dataString)
        assertEquals(listOf("failed: No fill", "loaded", "impression", "clicked"), log.events)
    }

    @Test
    fun autoRefreshReloadsUntilDestroyed() {
        val ad = loadAd(ok, refresh = 30_000)
        // After the 30 s delay, the refresh load is in flight.
        shadowOf(getMainLooper()).idleFor(ofSeconds(30))
        assertTrue(ad.isLoading)
        ad.destroy()
        // Destroy cancels that load, so only the first load's loaded and impression events remain.
        shadowOf(getMainLooper()).idleFor(ofSeconds(30))

        // Destroy also detaches the banner's container from the view hierarchy.
        assertTrue(ad.isDestroyed && !ad.isLoading && log.banner.parent.parent == null)
        assertEquals(2, log.events.size)
    }

    @Test
    fun getsWithoutRedirectAndPostsJson() = runBlocking {
        val url = server.url("/").toString()
        // The redirect is not followed: only the GET and the POST reach the server, in that order.
        server.enqueue(MockResponse().setResponseCode(302).addHeader("Location: /b"))
        server.enqueue(MockResponse())
        HttpRequests.get(url)
        HttpRequests.get("not a url")
        HttpRequests.post(url, mapOf("a" to 1))

        assertEquals("no-cache", server.takeRequest().getHeader("Cache-Control"))
        val post = server.takeRequest()
        assertEquals("POST application/json; charset=utf-8 {\"a\":1}",
            "${post.method} ${post.getHeader("Content-Type")} ${post.body.readUtf8()}")
    }

    @Test
    fun geocoderAwaitsAddresses() = runBlocking {
        val geocoder = Geocoder(getApplication()).also { shadowOf(it).setFromLocation(listOf(Address(Locale.US))) }
        assertEquals(Locale.US, geocoder.awaitFromLocation(1.0, 2.0, 1)?.single()?.locale)
        shadowOf(geocoder).setErrorMessage("offline")
        // Unconfined runs the call at once, so the failure is already recorded when checked.
        val geocode = CoroutineScope(Dispatchers.Unconfined).async { geocoder.awaitFromLocation(1.0, 2.0, 1) }
        assertEquals("offline", geocode.getCompletionExceptionOrNull()?.message)
    }
}
