/*
 * Glide-backed image loader for ImageWatcher that applies BlurTransformation(200) when the URI's
 * query contains showBlur=true.
 */
package com.raltedex.platform.helper

import android.content.Context
import android.net.Uri

import byc.imagewatcher.ImageWatcher

import com.bumptech.glide.Glide

import jp.wasabeef.glide.transformations.BlurTransformation

class ImageWatcherLoader : ImageWatcher.Loader {
    override fun load(context: Context?, uri: Uri?, lc: ImageWatcher.LoadCallback?) {
        val builder = Glide.with(context!!).load(uri)

        if ("true" ==  getUrlList(uri.toString())["showBlur"]){
            builder.transform(BlurTransformation(200))
        }

        builder.into(LoadTarget(lc))
    }


    /**
     * Splits the text after the first '?' on '&' and then '='. For "a.jpg?showBlur=true&x" it
     * returns {showBlur=true}, because pairs without a value are skipped, and a URL with no '?'
     * gives an empty map.
     */
    fun getUrlList(url:String):Map<*, *> {
        val query= url.substringAfter("?", "")
        val params= query.split("&".toRegex()).toTypedArray()
        val urlMap: MutableMap<String, String> = HashMap()
        for (k in params.indices) {
            val keyValue: Array<String> = params[k].split("=".toRegex()).toTypedArray()
            if (keyValue.size > 1) urlMap[keyValue[0]] = keyValue[1]
        }
        return urlMap
    }


}
