/*
 * Launches an activity for a result and delivers that result as an RxJava Observable. A Builder,
 * made from an activity or a fragment, holds the intent. Subscribing adds a V4Fragment to the
 * host's fragment manager, which starts the activity from onAttach and emits a Result when it
 * returns.
 */
package com.raltedex.platform.helper

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import io.reactivex.rxjava3.core.Observable

class RxActivity {
    companion object {

        fun with(activity: FragmentActivity):Builder{
            return Builder(activity)
        }
        fun with(fragment: Fragment):Builder{
            return Builder(fragment)
        }
    }


    /**
     * Builder
     * */
    class Builder(){
        private var activity: FragmentActivity?=null
        private var fragment: Fragment?=null
        private var intent: Intent?=null

        constructor(fragment: Fragment)  : this() {
            this.fragment=fragment
        }


        constructor(activity: FragmentActivity) : this() {
            this.activity= activity
        }


        fun addIntent(intent: Intent):Builder{
            this.intent=intent
            return this
        }

        /**
         * Sets the target class on the intent, creating the intent if absent, using the fragment's
         * context when a fragment was given and the activity otherwise.
         */
        fun startActivity(clz:Class<out Activity>): Observable<Result> {
            if (this.intent == null){
                this.intent= Intent()
            }
            if (this.fragment != null){
                this.intent!!.setClass(this.fragment!!.requireContext(),clz)
            }else{
                this.intent!!.setClass(this.activity!!,clz)
            }
            return startActivity()
        }

        fun startActivity(): Observable<Result> {
            if (this.intent == null){
                this.intent= Intent()
            }
            // Nothing is launched until subscription, and each subscription adds a new V4Fragment
            // and so starts the activity again.
            return Observable.create { emitter ->
                if (this.fragment != null){
                    this.fragment!!.requireActivity().supportFragmentManager.beginTransaction()
                        .add(V4Fragment(intent!!,emitter),"V4Fragment")
                        .commitAllowingStateLoss()
                }else{
                    this.activity!!.supportFragmentManager.beginTransaction()
                        .add(V4Fragment(intent!!,emitter),"V4Fragment")
                        .commitAllowingStateLoss()
                }

            }

        }


     }




    /**
     * requestCode is always 0 from V4Fragment, and data is an empty Intent when the activity
     * returned none.
     */
    data class Result(val requestCode :Int,val resultCode :Int,val data: Intent){
        val isOk: Boolean
            get() =resultCode == Activity.RESULT_OK

    }
}
