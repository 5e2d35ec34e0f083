/*
 * Turns reverse geocoding into a suspend call: the caller awaits the addresses for a coordinate,
 * whichever Geocoder API the Android version offers.
 */
package com.zenvovel.ads.internal.extensions

import android.location.Address
import android.location.Geocoder
import android.os.Build
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

@Throws(IOException::class)
internal suspend fun Geocoder.awaitFromLocation(
    latitude: Double,
    longitude: Double,
    maxResults: Int
): List<Address>? = suspendCoroutine { continuation ->
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        // Below Android 13 the blocking overload runs on the caller's thread, and any IOException
        // it throws leaves suspendCoroutine to the caller.
        continuation.resume(getFromLocation(latitude, longitude, maxResults))
    } else {
        getFromLocation(latitude, longitude, maxResults,
            object : Geocoder.GeocodeListener {
                override fun onGeocode(addresses: MutableList<Address>) {
                    continuation.resume(addresses)
                }

                override fun onError(errorMessage: String?) {
                    // The listener gives only a message, so it is wrapped to match the older
                    // overload's declared IOException.
                    continuation.resumeWithException(IOException(errorMessage))
                }
            })
    }
}
