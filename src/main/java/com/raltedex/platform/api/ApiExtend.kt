package com.raltedex.platform.api

import android.app.Activity
import com.raltedex.platform.exception.BusinessException
import com.raltedex.platform.ui.dialog.Loading
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

object ApiExtend {
    /**
     * Runs the call on io and delivers on main; an answer that is not OK arrives as a
     * BusinessException error.
     */
    fun <T> doInBackground(observable: Observable<ApiResponse<T>>): Observable<ApiResponse<T>> =
        observable.subscribeOn(Schedulers.io())
            .map { if (it.isOk()) it else throw BusinessException(it.code, it.message ?: "") }
            .observeOn(AndroidSchedulers.mainThread())

    suspend fun <T> showProgressWithCoroutine(activity: Activity, block: suspend () -> T): T {
        Loading.show(activity)
        try {
            return block()
        } finally {
            Loading.dismiss()
        }
    }
}
