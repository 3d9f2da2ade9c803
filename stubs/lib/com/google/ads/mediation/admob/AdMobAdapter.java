// Stand-in for Google Mobile Ads' AdMobAdapter (the SDK is not served by any registry): only its class is used, as
// the key of the AdMob network extras in PublisherAdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
