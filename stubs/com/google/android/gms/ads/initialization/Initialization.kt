// Stand-in for the Google Mobile Ads SDK's initialization types (see ../Ads.kt): the status that
// MobileAds.initialize hands its listener, one adapter state per adapter name.
package com.google.android.gms.ads.initialization

class AdapterStatus(val initializationState: State) {
    enum class State { NOT_READY, READY }
}

class InitializationStatus(val adapterStatusMap: Map<String, AdapterStatus>)

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
