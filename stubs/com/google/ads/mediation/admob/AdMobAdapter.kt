/* Stand-in for the AdMob mediation adapter of Google Mobile Ads: names the network of request extras. */
package com.google.ads.mediation.admob

class AdMobAdapter
