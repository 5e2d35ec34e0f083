/*
 * Named function type with no arguments, implemented and invoked like a plain lambda.
 */
package com.zenvovel.ads.unity

interface SdkInitializationListener : () -> Unit
