/*
 * Loads one banner from the server named by the ads.server property and prints its dp and pixel
 * sizes. It then destroys the banner and waits until isDestroyed reports it. The adUnitId and
 * position system properties override the defaults.
 */
package com.zenvovel.ads.unity

import com.zenvovel.ads.EventLog
import com.zenvovel.ads.idleUntil
import com.zenvovel.ads.loadBanner
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Plays Unity's part (README: Start). */
@RunWith(RobolectricTestRunner::class)
class BannerAdExample {

    @Test
    fun showBanner() {
        com.zenvovel.ads.banner.BannerAd.serverUrl = System.getProperty("ads.server", "http://localhost:8080")
        val ad = loadBanner(
            System.getProperty("adUnitId", "example-banner"), System.getProperty("position", "1").toInt(), EventLog())
        println("size ${ad.adWidth}x${ad.adHeight} dp, ${ad.adWidthPx}x${ad.adHeightPx} px")
        ad.destroy()
        idleUntil { ad.isDestroyed }
        println("isDestroyed ${ad.isDestroyed}")
    }
}
