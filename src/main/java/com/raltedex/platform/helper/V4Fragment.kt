/*
 * Headless fragment that starts its intent for a result once attached and reports the outcome to
 * the emitter.
 */
package com.raltedex.platform.helper

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import io.reactivex.rxjava3.core.ObservableEmitter

class V4Fragment(var intent: Intent?=null, var emitter: ObservableEmitter<RxActivity.Result>?=null) : Fragment(){

    override fun onAttach(context: Context) {
        super.onAttach(context)
        intent?.let {
            startActivityForResult(it,0)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        emitter?.onNext(RxActivity.Result(0,resultCode,data?:Intent()))
        // Removes itself after emitting, so each fragment serves a single result.
        this.requireActivity().supportFragmentManager.beginTransaction()
            .remove(this).commit()
    }

}
