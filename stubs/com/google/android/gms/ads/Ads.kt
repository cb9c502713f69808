// Stand-in for the Google Mobile Ads SDK, which no registry here serves; an ad service is not
// rebuilt. Only the members the app calls: MobileAds.initialize completes at once, and AdView is a
// plain view of its ad size whose loadAd reports to its listener that no ad came (no ad server).
package com.google.android.gms.ads

import android.content.Context
import android.view.View
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        val status = AdapterStatus(AdapterStatus.State.READY)
        listener.onInitializationComplete(InitializationStatus(mapOf(MobileAds::class.java.name to status)))
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val LARGE_BANNER = AdSize(320, 100)
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val code: Int, val message: String)

abstract class AdListener {
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
}

class AdView(context: Context) : View(context) {
    private var adSize = AdSize(0, 0)
    var adUnitId: String = ""
    var adListener: AdListener = object : AdListener() {}
    var isPaused = false
        private set

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
        requestLayout()
    }

    fun loadAd(request: AdRequest) {
        adListener.onAdFailedToLoad(LoadAdError(ERROR_CODE_NO_FILL, "no ad server for $adUnitId"))
    }

    /**
     * Only sets the flag the tests read; the real AdView's pause also pauses its ad work.
     */
    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    /**
     * Does nothing in this stub, unlike the real AdView, which releases the ad.
     */
    fun destroy() {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension((adSize.width * density).toInt(), (adSize.height * density).toInt())
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}
