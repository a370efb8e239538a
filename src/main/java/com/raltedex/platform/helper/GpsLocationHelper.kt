/*
 * Fetches one location fix as a suspend call. getCurrentLocation checks that a provider is enabled
 * and that a location permission is granted. It then stores the coroutine's continuation and
 * requests a single update with this object as the listener. onLocationChanged resumes that
 * continuation with the first fix and unregisters the listener, and cancelling the coroutine also
 * unregisters it.
 */
package com.raltedex.platform.helper

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

import androidx.core.app.ActivityCompat

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

class GpsLocationHelper (private val context: Context) : LocationListener {
    private val locationManager: LocationManager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var continuation: Continuation<Location>? = null
    /**
     * Set by the first fix and never cleared for this instance, so later fixes never resume a
     * continuation.
     */
    private var isLocationReceived = false

    suspend fun getCurrentLocation(): Location = suspendCancellableCoroutine { cont ->
        // 检查 GPS 和 Network Provider 是否可用
        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        if (!gpsEnabled && !networkEnabled) {
            cont.resumeWithException(RuntimeException("No location provider enabled"))
            return@suspendCancellableCoroutine
        }

        // 检查位置权限
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            cont.resumeWithException(SecurityException("Location permission not granted"))
            return@suspendCancellableCoroutine
        }

        // 尝试从 GPS 获取位置，假如失败，则从 Network 获取
        val provider = if (gpsEnabled) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        continuation = cont
        // Callbacks arrive on the main looper, so onLocationChanged runs on the main thread.
        locationManager.requestSingleUpdate(provider, this@GpsLocationHelper, Looper.getMainLooper())

        // 取消时移除位置监听
        cont.invokeOnCancellation {
            locationManager.removeUpdates(this@GpsLocationHelper)
        }
    }

    override fun onLocationChanged(location: Location) {
        if (!isLocationReceived) {
            isLocationReceived = true
            // Unregistering before resuming stops further fixes from reaching this listener.
            locationManager.removeUpdates(this)
            continuation?.resume(location)
        }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}
}
