/*
 * Gets one fix from LocationManager. start registers this listener on each usable provider, with
 * delivery on the main looper, and arms a timeout on a main-thread handler. The first fix or the
 * timeout calls stop, which sets finished, cancels the timeout and removes all updates. Both paths
 * run on the main thread, so finished needs no locking.
 */
package com.raltedex.platform.helper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * Listens on every enabled provider and reports the first fix once, then stops listening.
 * Reports an error instead when the permission is missing, no provider is enabled or no fix comes
 * within 60 s.
 */
class LocationGpt(private val activity: FragmentActivity, private val callback: LocationCallback) : LocationListener {
    private val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val handler = Handler(Looper.getMainLooper())
    private var finished = false
    private val timeout = Runnable {
        stop()
        // TIME_LIMIT / 1000 is 60_000 / 1000 = 60, so the message reads "No location within 60 s".
        callback.onError("No location within ${TIME_LIMIT / 1000} s")
    }

    fun start() {
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
        // Returns before registering or arming the timeout, so onError is the only callback.
        if (!granted) return callback.onError("Location permission not granted")
        // The passive provider only relays fixes that others requested, so it is removed.
        val providers = locationManager.getProviders(true) - LocationManager.PASSIVE_PROVIDER
        if (providers.isEmpty()) return callback.onError("No location provider enabled")
        // Each provider reports at most every 1000 ms with no minimum distance, and whichever fix
        // comes first wins.
        providers.forEach { locationManager.requestLocationUpdates(it, 1000L, 0f, this, Looper.getMainLooper()) }
        handler.postDelayed(timeout, TIME_LIMIT)
    }

    private fun stop() {
        finished = true
        handler.removeCallbacks(timeout)
        locationManager.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        // A fix already queued when stop ran can still arrive; finished drops it so the callback
        // fires only once.
        if (finished) return
        stop()
        callback.onLocationAvailable(location)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}

    interface LocationCallback {
        fun onLocationAvailable(location: Location)
        fun onError(error: String)
    }

    companion object {
        private const val TIME_LIMIT = 60_000L
    }
}
