// Stand-in for the Google Mobile Ads SDK's load error, the answer to every load here.
package com.google.android.gms.ads;

/**
 * Carries no code or message, unlike the SDK's error.
 */
public class LoadAdError {
}
