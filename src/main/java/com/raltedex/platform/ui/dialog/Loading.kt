/*
 * Shows one shared, non-cancelable loading dialog with a transparent window background. It lives
 * in a companion field, so repeated show calls reuse it instead of stacking dialogs. Each show
 * also restarts the auto-dismiss timer. dismiss clears the field, so the next show builds a fresh
 * Loading from the context it is given.
 */
package com.raltedex.platform.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.raltedex.platform.R
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

class Loading(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
    }

    companion object {
        private var loading: Loading? = null
        private var timer: Disposable? = null
        fun show(context: Context) {
            // A finishing activity returns here, before a dialog is built or the timer starts.
            if (context is Activity && context.isFinishing) {
                return
            }
            try {
                // An existing dialog is reused even when this call passes a different context.
                if (loading == null) {
                    loading = Loading(context)
                    loading!!.setCancelable(false)
                    loading!!.window
                        ?.setBackgroundDrawableResource(android.R.color.transparent)
                }
                if (!loading!!.isShowing) {
                    loading!!.show()
                }
            } catch (e: Exception) {
                // Failures while building or showing are only printed, and the timer below still
                // starts.
                e.printStackTrace()
            }
            // Emits 1 to 30 once a second starting at once, so value 30 arrives about 29 seconds
            // after show and dismisses the dialog. A later show restarts it.
            timer?.dispose()
            timer = Observable.intervalRange(1, 30, 0, 1, TimeUnit.SECONDS)
                .subscribe{ tick: Long? ->  onInterval(tick)}
        }

        private fun onInterval(tick: Long?) {
            // Ticks 1 to 29 do nothing. Only the final value 30 dismisses the dialog.
            if (tick != null && tick == 30L) {
                dismiss()
            }
        }

        fun dismiss() {
            if (loading != null) {
                if (loading!!.isShowing) {
                    loading!!.dismiss()
                    // The field is cleared only when the dialog was showing. A built but hidden
                    // dialog stays cached.
                    loading = null
                }
            }
        }
    }
}
