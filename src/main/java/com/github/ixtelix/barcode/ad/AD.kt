/*
 * Wraps one banner AdView and its loading. initAd must run first: it builds the view, and every
 * other method reads the lateinit adView, so calling them earlier throws
 * UninitializedPropertyAccessException. perLoadAd then loads an ad, first initializing the Mobile
 * Ads SDK unless the shared App.adState already records READY. pause, resume and release pass host
 * lifecycle events on to the view.
 */
package com.github.ixtelix.barcode.ad

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.github.ixtelix.barcode.App
import com.github.ixtelix.barcode.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus

class AD(
    val context: Context
) {
    private lateinit var adView: AdView
    var target: String = ""

    fun initAd() {
        adView = AdView(context).also {
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            it.setAdSize(AdSize.LARGE_BANNER)

            // The ad unit id is read from string resources rather than written in code.
            it.adUnitId = context.getString(R.string.banner_id_release)

            it.adListener = object : AdListener() {
                override fun onAdClicked() {
                    Log.e("AD", "")
                }

                override fun onAdClosed() {
                    Log.e("AD", "")
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.e("AD", "")
                }

                override fun onAdImpression() {
                    Log.e("AD", "")
                }

                override fun onAdLoaded() {
                    Log.e("AD", "")
                }

                override fun onAdOpened() {
                    Log.e("AD", "")
                }
            }
        }
    }

    fun perLoadAd() {
        // App.adState is shared, so once any initialization has reported READY, later calls skip
        // straight to loading.
        if (App.adState != AdapterStatus.State.READY) {
            MobileAds.initialize(context) {
                // Loading continues only if the status map has an entry under the MobileAds
                // qualified class name with a non-null state; that state is stored even when it
                // isn't READY, so a later call initializes again.
                it.adapterStatusMap[MobileAds::class.qualifiedName]?.let { adStatus ->
                    adStatus.initializationState?.let { adInitState ->
                        App.adState = adInitState
                        // 初始化完成继续加载广告
                        loadAd()
                    }
                }

            }
        } else {
            loadAd()
        }
    }

    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    fun getAdView(): AdView {
        return adView
    }

    fun pause() {
        adView.pause()
    }

    fun resume() {
        adView.resume()
    }

    fun release() {
        adView.destroy()
    }

    companion object {
        const val TARGET_RES_SCAN = "1"
        const val TARGET_RES_CREATE = "2"
    }
}
