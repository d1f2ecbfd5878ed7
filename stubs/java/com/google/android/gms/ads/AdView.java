/*
 * Stand-in for Google Mobile Ads' ad view (Play services is not served on Maven Central). The app
 * only declares a field of this type and never shows an ad.
 */
package com.google.android.gms.ads;

public class AdView {
}
