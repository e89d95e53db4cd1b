/*
 * Stand-in for Google Mobile Ads (play-services-ads), which can't be had here. No ad network: a
 * banner keeps its size and the last request it was given and shows nothing, and an interstitial
 * keeps loading.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.roundToInt

class AdRequest private constructor(private val networkExtras: Map<Class<*>, Bundle>) {
    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = networkExtras[adapterClass]

    class Builder {
        private val networkExtras = HashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle) = apply { networkExtras[adapterClass] = extras }

        fun build() = AdRequest(networkExtras)
    }
}

/** A banner size in dp. */
class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)

        /** As wide as given, 15% of that high, within 50 to 90 dp. */
        @JvmStatic
        fun getPortraitAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, (width * 0.15).roundToInt().coerceIn(50, 90))
    }

    fun getWidthInPixels(context: Context) = (width * context.resources.displayMetrics.density).roundToInt()

    fun getHeightInPixels(context: Context) = (height * context.resources.displayMetrics.density).roundToInt()
}

open class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var adUnitId: String? = null
    /** Like the library's, the size can be set only once. */
    var adSize: AdSize? = null
        set(value) {
            check(field == null) { "The ad size can only be set once on AdView." }
            field = value
        }
    var lastRequest: AdRequest? = null
        private set

    /**
     * Unlike the library's loadAd, which throws IllegalStateException when the ad size or ad unit
     * id is unset, this stores the request without checking either.
     */
    fun loadAd(request: AdRequest) {
        lastRequest = request
    }

    /**
     * Does nothing, where the library pauses the ad's processing; resume and destroy below are
     * empty too.
     */
    fun pause() {}

    fun resume() {}

    fun destroy() {}
}

abstract class AdListener {
    open fun onAdClosed() {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoading = false
        private set

    fun loadAd(request: AdRequest) {
        isLoading = true
    }
}
