/*
 * Starts the Mobile Ads SDK when the process starts and exposes the Application through the
 * companion's instance, along with a main-thread coroutine scope whose SupervisorJob keeps a
 * failed child from cancelling its siblings.
 */
package com.github.ixtelix.barcode

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class App : Application() {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    companion object {
        lateinit var instance: App
        var adState = AdapterStatus.State.NOT_READY
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        MobileAds.initialize(this) {
            // The status map is looked up by the qualified class name of MobileAds; if it has no
            // entry there, adState stays NOT_READY.
            it.adapterStatusMap[MobileAds::class.qualifiedName]?.initializationState?.let { state->
                adState = state
            }
        }
    }
}
