/*
 * Sets a view's margins to the current system bar and display cutout insets so it stays clear of
 * them. Leaves the margins unchanged when the window reports no insets.
 */
package com.zenvovel.ads.unity.utils

import android.app.Activity
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowInsets.Type

internal object SafeInsets {

    fun apply(activity: Activity, layoutParams: MarginLayoutParams) {
        val insets = activity.window.decorView.rootWindowInsets
            ?.getInsets(Type.systemBars() or Type.displayCutout()) ?: return
        layoutParams.setMargins(insets.left, insets.top, insets.right, insets.bottom)
    }

}
