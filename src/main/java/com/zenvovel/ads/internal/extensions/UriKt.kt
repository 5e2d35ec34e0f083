/*
 * Case-insensitive scheme check; a Uri without a scheme never matches.
 */
package com.zenvovel.ads.internal.extensions

import android.net.Uri

internal fun Uri.hasScheme(scheme: String) = this.scheme.equals(scheme, ignoreCase = true)
