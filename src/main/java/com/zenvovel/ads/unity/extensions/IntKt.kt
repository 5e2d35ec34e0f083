/*
 * Maps a position code to Gravity flags: 0 top center, 1 bottom center, 2 to 5 corners, anything
 * else center.
 */
package com.zenvovel.ads.unity.extensions

import android.view.Gravity.*

internal fun Int.getAsLayoutGravity() = when (this) {
    0 -> TOP or CENTER_HORIZONTAL
    1 -> BOTTOM or CENTER_HORIZONTAL
    2 -> TOP or LEFT
    3 -> TOP or RIGHT
    4 -> BOTTOM or LEFT
    5 -> BOTTOM or RIGHT
    else -> CENTER
}
