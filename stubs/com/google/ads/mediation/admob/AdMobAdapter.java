// Stand-in for Google Mobile Ads' AdMob adapter: only a key for network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
