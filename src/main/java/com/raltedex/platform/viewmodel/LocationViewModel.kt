/*
 * Gets the device position and publishes it as GCJ-02 coordinates to process-wide LiveData.
 * initLocation starts a GPS request only when a location permission is granted and the GPS
 * provider is on. If that request errors, control falls to LocationGpt, and each error LocationGpt
 * reports starts a timed chain of GPS retries. The shared fromGPS flag lets the two fallback paths
 * publish only while nothing has been published yet. Every subscription is disposed at the
 * activity's ON_DESTROY.
 */
package com.raltedex.platform.viewmodel

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import autodispose2.androidx.lifecycle.autoDispose
import com.hjq.permissions.XXPermissions
import com.hwangjr.rxbus.RxBus
import com.raltedex.platform.entity.City
import com.raltedex.platform.entity.CityWrapper
import com.raltedex.platform.entity.CoordsEntity
import com.raltedex.platform.entity.LocationInfo
import com.raltedex.platform.entity.LocationInfoFromGPS
import com.raltedex.platform.helper.LocationGpt
import com.raltedex.platform.utils.CoordinateTransform
import com.raltedex.platform.utils.RxGPSTracker
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class LocationViewModel : ViewModel() {

    /**
     * Everything sits in the companion object, so these values and flags are shared by all
     * instances and are not tied to any one ViewModel.
     */
    companion object {

        val current: MutableLiveData<CityWrapper> = MutableLiveData<CityWrapper>()

        /**
         * 定位城市
         */
        val currentCity: MutableLiveData<String> = MutableLiveData<String>()

        /**
         * 位置信息的封装,需要将新的位置信息投递到UI线程才会发生变化。
         */
        val locationCity: MutableLiveData<LocationInfo> = MutableLiveData()

        val locationCityAc: MutableLiveData<City> = MutableLiveData()

        /**
         * Latitude and longitude are posted separately, so an observer of one may briefly see it
         * out of step with the other.
         */
        val longitude: MutableLiveData<Double> = MutableLiveData()
        val latitude: MutableLiveData<Double> = MutableLiveData()
        /**
         * Set to true when the GPS request starts and to false once that request delivers a
         * location.
         */
        val gpsIsUsing = AtomicBoolean(false)

        /**
         * Nothing here resets this flag to false, so once a position is published, later fallback
         * locations are dropped for the rest of the process.
         */
        private val fromGPS = AtomicBoolean(false)

        @SuppressLint("CheckResult")
        fun initLocation(activity: FragmentActivity, fromIndex: Boolean = true) {
            val gpsTracker = RxGPSTracker(activity)
            // Either the coarse or the fine permission is enough to try GPS.
            val trackGpsPermissionEnabled = XXPermissions.isGranted(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) || XXPermissions.isGranted(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            )

            val gpsIsOpen =
                (activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(
                    LocationManager.GPS_PROVIDER
                )
            // Without both a permission and an enabled GPS provider, the method returns without
            // requesting a location or starting any fallback.
            if (trackGpsPermissionEnabled && gpsIsOpen) {
                gpsIsUsing.set(true)
                // On error, doOnError only logs, and the error callback then hands over to
                // initLocationKeep60.
                gpsTracker.getLocation()
                    .subscribeOn(Schedulers.io())
                    .doOnError {
                        Log.i("LocationViewModel", "gpsTracker doOnError: ${it.message}")
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .autoDispose(activity, Lifecycle.Event.ON_DESTROY)
                    .subscribe(
                        { location ->
                            fromGPS.set(true)
                            Log.i("LocationViewModel", "location111: ${location}")
                            // The pair holds latitude first and longitude second, as the posts
                            // below show. LocationInfo and CoordsEntity receive them in the
                            // reverse order, longitude first.
                            val gcj02: Pair<Double, Double> = CoordinateTransform.wgs84ToGcj02(location.latitude, location.longitude)
                            gpsIsUsing.set(false)
                            latitude.postValue(gcj02.first)
                            longitude.postValue(gcj02.second)
                            locationCity.postValue(LocationInfo(gcj02.second, gcj02.first))
                            // Only this path posts an RxBus event, which carries the fix's
                            // accuracy and the current time. The fallbacks update LiveData only.
                            RxBus.get().post(
                                LocationInfoFromGPS(
                                    CoordsEntity(gcj02.second, gcj02.first),
                                    "GPS",
                                    location.accuracy,
                                    System.currentTimeMillis(),
                                    true,
                                    0
                                )
                            )
                            Log.i("LocationViewModel", "location222: ${gcj02}")
                        },
                        { error ->
                            initLocationKeep60(activity)
                        }
                    )
            }
        }

        /**
         * Each error from LocationGpt starts its own retry chain.
         */
        private fun initLocationKeep60(activity: FragmentActivity) {
            val helper = LocationGpt(activity, object : LocationGpt.LocationCallback {
                override fun onLocationAvailable(location: Location) {
                    // compareAndSet checks and sets in one step, so only one of the competing
                    // paths can publish.
                    if (fromGPS.compareAndSet(false, true)) {
                        val gcj02: Pair<Double, Double> = CoordinateTransform.wgs84ToGcj02(location.latitude, location.longitude)
                        // 更新UI或数据
                        longitude.postValue(gcj02.second)
                        latitude.postValue(gcj02.first)
                        locationCity.postValue(LocationInfo(gcj02.second, gcj02.first))
                    }
                }

                override fun onError(error: String) {
                    Log.i("initLocationKeep60", "onError: $error")
                    // 继续尝试
                    retryGpsWithBackoff(activity) // 调用重试
                }
            })
            // 开始定位
            helper.start()
        }

        /**
         * Retries GPS after waits of 5, 10 and 20 seconds and then up to 1000 waits of 60 seconds,
         * one attempt at a time.
         */
        private fun retryGpsWithBackoff(activity: FragmentActivity) {
            val initialDelay = listOf(5L, 10L, 20L) // 5s, 10s, 20s
            val longDelay = generateSequence { 60L }.take(1000) // 1000 * 60s ≈ 16.6小时

            // concatMap starts the next wait only after the current attempt finishes, so the third
            // attempt begins 35 seconds plus the time spent on the first two attempts. If all 1003
            // attempts fail, the stream ends with nothing posted.
            Observable.fromIterable(initialDelay + longDelay)
                .concatMap { delay ->
                    Observable.timer(delay, TimeUnit.SECONDS).flatMap {
                        // Each attempt builds a new RxGPSTracker from the same activity.
                        RxGPSTracker(activity).getLocation()
                            .subscribeOn(Schedulers.io())
                            .onErrorResumeNext { _: Throwable -> Observable.empty() } // 失败则跳过，继续下一轮
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(Predicate { location ->
                    if (fromGPS.compareAndSet(false, true)) {
                        // The predicate always returns true, so the chain completes after the
                        // first location any attempt delivers, whether or not it was published.
                        val gcj02 = CoordinateTransform.wgs84ToGcj02(location.latitude, location.longitude)
                        longitude.postValue(gcj02.second)
                        latitude.postValue(gcj02.first)
                        locationCity.postValue(LocationInfo(gcj02.second, gcj02.first))
                    }
                    true
                })
                .autoDispose(activity, Lifecycle.Event.ON_DESTROY)
                .subscribe(
                    { }, // doNothing
                    { error ->
                        Log.e("LocationViewModel", "重试定位失败: ${error.message}", error)
                    }
                )
        }

    }
}
