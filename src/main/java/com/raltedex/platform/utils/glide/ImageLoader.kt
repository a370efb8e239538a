/*
 * Wraps Glide so that one call loads an image into an ImageView. The four overloads take a
 * resource id, a string with a Context, a string with an Activity, or a string with Drawable
 * placeholders. Each one builds a RequestOptions and adds the optional crop, corner rounding and
 * blur in that fixed order before handing the request to Glide. Nothing is kept between calls, and
 * a failure is only printed.
 */
package com.raltedex.platform.utils.glide

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.raltedex.platform.R
import com.raltedex.platform.utils.UIUtils
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * @explain 简单封装图片加载
 */
object ImageLoader {

    /**
     * Loads a drawable resource id through Glide's integer model. The flags behave as in the
     * string overloads, and a null id is passed to Glide unchanged.
     */
    fun load(
        context: Context,
        imageUrl: Int?,
        imageView: ImageView,
        placeholderResId: Int = R.drawable.def_avatar_round_8,
        errorResId: Int = R.drawable.ic_def_image_error,
        centerCrop: Boolean = false,
        circleCrop: Boolean = false,
        radius: Float? = 0F,
        blurRadius: Int = 0
    ) {
        try {
            // DiskCacheStrategy.ALL keeps both the fetched data and the transformed result on
            // disk, so a repeat load with the same options can skip decoding and transforming.
            val options = RequestOptions()
                .placeholder(placeholderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)

            if (centerCrop) {
                // The return values are ignored, so each of these calls takes effect only by
                // changing the same options object in place.
                options.centerCrop()
            }

            if (circleCrop) {
                options.circleCrop()
            }

            // A null or non-positive radius skips rounding. Otherwise the radius goes through
            // UIUtils.dp2px and is applied after a CenterCrop, so the image is cropped to the view
            // before its corners are rounded.
            radius?.let {
                if (radius > 0) {
                    val roundedCorners = RoundedCorners(UIUtils.dp2px(context, radius))
                    options.transform(CenterCrop(), roundedCorners)
                }
            }

            // Blur is added only for a positive blurRadius, so the default of 0 leaves the image
            // sharp.
            if (blurRadius > 0) {
                options.transform(BlurTransformation(blurRadius))
            }

            // The request runs asynchronously, and Glide sets the result on imageView when it is
            // ready.
            Glide.with(context)
                .load(imageUrl)
                .apply(options)
                .into(imageView)
        } catch (e: Throwable) {
            // Any Throwable raised while building or starting the request, such as Glide rejecting
            // a destroyed Activity, is printed and does not reach the caller.
            e.printStackTrace()
        }
    }

    fun load(
        context: Context,
        imageUrl: String?,
        imageView: ImageView,
        placeholderResId: Int = R.drawable.def_avatar_round_8,
        errorResId: Int = R.drawable.ic_def_image_error,
        centerCrop: Boolean = false,
        circleCrop: Boolean = false,
        radius: Float? = 0F,
        blurRadius: Int = 0
    ) {
        try {
            val options = RequestOptions()
                .placeholder(placeholderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)

            if (centerCrop) {
                options.centerCrop()
            }

            if (circleCrop) {
                options.circleCrop()
            }

            radius?.let {
                if (radius > 0) {
                    val roundedCorners = RoundedCorners(UIUtils.dp2px(context, radius))
                    options.transform(CenterCrop(), roundedCorners)
                }
            }

            if (blurRadius > 0) {
                options.transform(BlurTransformation(blurRadius))
            }

            Glide.with(context)
                .load(imageUrl)
                .apply(options)
                .into(imageView)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Takes an Activity so that Glide.with ties the request to that Activity's lifecycle.
     */
    fun load(
        context: Activity,
        imageUrl: String?,
        imageView: ImageView,
        placeholderResId: Int = R.drawable.def_avatar_round_8,
        errorResId: Int = R.drawable.ic_def_image_error,
        centerCrop: Boolean = false,
        circleCrop: Boolean = false,
        radius: Float? = 0F,
        blurRadius: Int = 0
    ) {
        try {
            val options = RequestOptions()
                .placeholder(placeholderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)

            if (centerCrop) {
                options.centerCrop()
            }

            if (circleCrop) {
                options.circleCrop()
            }

            radius?.let {
                if (radius > 0) {
                    val roundedCorners = RoundedCorners(UIUtils.dp2px(context, radius))
                    options.transform(CenterCrop(), roundedCorners)
                }
            }

            if (blurRadius > 0) {
                options.transform(BlurTransformation(blurRadius))
            }

            Glide.with(context)
                .load(imageUrl)
                .apply(options)
                .into(imageView)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Takes Drawable objects instead of resource ids, and the null defaults leave the request
     * without a placeholder or error image.
     */
    fun load(
        context: Context,
        imageUrl: String?,
        imageView: ImageView,
        placeholderResId: Drawable? = null,
        errorResId: Drawable? = null,
        centerCrop: Boolean = false,
        circleCrop: Boolean? = false,
        radius: Float? = 0F,
        blurRadius: Int = 0
    ) {
        try {
            val options = RequestOptions()
                .placeholder(placeholderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)

            if (centerCrop) {
                options.centerCrop()
            }

            // A null circleCrop counts as false.
            if (circleCrop == true) {
                options.circleCrop()
            }

            radius?.let {
                if (radius > 0) {
                    val roundedCorners = RoundedCorners(UIUtils.dp2px(context, radius))
                    options.transform(CenterCrop(), roundedCorners)
                }
            }

            if (blurRadius > 0) {
                options.transform(BlurTransformation(blurRadius))
            }

            Glide.with(context)
                .load(imageUrl)
                .apply(options)
                .into(imageView)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

}
