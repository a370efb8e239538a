package com.raltedex.platform.utils

import android.location.Location
import androidx.fragment.app.FragmentActivity
import com.raltedex.platform.helper.GpsLocationHelper
import io.reactivex.rxjava3.core.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * One location fix from GpsLocationHelper as an Observable: it emits the fix and completes, or
 * fails when no provider is on, the permission is missing or no fix comes within 30 s.
 */
class RxGPSTracker(private val activity: FragmentActivity) {
    fun getLocation(): Observable<Location> = Observable.create { emitter ->
        val job = CoroutineScope(Dispatchers.Main).launch {
            try {
                val location = withTimeout(30_000) { GpsLocationHelper(activity).getCurrentLocation() }
                emitter.onNext(location)
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.tryOnError(e)
            }
        }
        emitter.setCancellable { job.cancel() }
    }
}
