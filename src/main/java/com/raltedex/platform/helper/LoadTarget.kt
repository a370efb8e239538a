/*
 * Glide target that forwards ready, failed and started load events to an ImageWatcher callback,
 * and does nothing when the callback is null.
 */
package com.raltedex.platform.helper

import android.graphics.drawable.Drawable

import byc.imagewatcher.ImageWatcher

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class LoadTarget(private val callback: ImageWatcher.LoadCallback?) : SimpleTarget<Drawable>() {

    /**
     * The transition is ignored; only the drawable is passed on.
     */
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        callback?.onResourceReady(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        if (callback!= null) {
            callback.onLoadFailed(errorDrawable)
        }
    }

    override fun onLoadStarted(placeholder: Drawable?) {
        if (callback != null) {
            callback.onLoadStarted(placeholder)
        }
    }

}
