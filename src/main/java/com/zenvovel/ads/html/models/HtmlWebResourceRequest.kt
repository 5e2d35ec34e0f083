/*
 * Wraps a WebView resource request in a plain value object and reports whether its URL uses the
 * mraid or zenvovel scheme.
 */
package com.zenvovel.ads.html.models

import android.net.Uri
import android.webkit.WebResourceRequest
import com.zenvovel.ads.internal.extensions.hasScheme

internal data class HtmlWebResourceRequest(
    val hasGesture: Boolean,
    val headers: Map<String, String>?,
    val isForMainFrame: Boolean?,
    val isRedirect: Boolean?,
    val method: String?,
    val url: Uri
) {

    /**
     * Reads the six request properties once, so later checks no longer need the platform
     * WebResourceRequest.
     */
    constructor(request: WebResourceRequest) : this(
        hasGesture = request.hasGesture(),
        headers = request.requestHeaders,
        isForMainFrame = request.isForMainFrame,
        isRedirect = request.isRedirect,
        method = request.method,
        url = request.url
    )

    val isMraid: Boolean
        get() = url.hasScheme("mraid")

    val isZenvovel: Boolean
        get() = url.hasScheme("zenvovel")

}
