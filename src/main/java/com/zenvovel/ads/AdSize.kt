/*
 * Banner width and height in dp; BannerAd multiplies them by density for pixels.
 */
package com.zenvovel.ads

data class AdSize(val width: Int, val height: Int)
