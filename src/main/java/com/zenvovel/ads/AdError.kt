/*
 * Wraps the failure text that a banner hands to its listener.
 */
package com.zenvovel.ads

data class AdError(val message: String)
