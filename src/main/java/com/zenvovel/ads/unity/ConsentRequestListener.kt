/*
 * Named function type that callers implement and invoke with a single Boolean argument.
 */
package com.zenvovel.ads.unity

interface ConsentRequestListener : (Boolean) -> Unit
