/*
 * Custom data binding adapters that layouts reach through android: attributes: image loading,
 * selected text state, a vertical gradient on button text, and a maximum width clamp. Each adapter
 * is a static extension function, so the generated binding code calls it directly whenever a bound
 * value changes.
 */
package com.raltedex.platform.binding

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.raltedex.platform.utils.UIUtils
import com.raltedex.platform.utils.glide.ImageLoader
import kotlin.jvm.JvmStatic

class ExtendBindingAdapter {
    companion object {

        /**
         * With requireAll = false the adapter runs when any one of these attributes is set, and
         * the unset ones arrive as null.
         */
        @BindingAdapter(
            requireAll = false,
            value = [
                "android:imageUrl",
                "android:circle",
                "android:placeholder",
                "android:error",
                "android:radius",
                "android:blurRadius"
            ]
        )
        @JvmStatic
        fun ImageView.setImageUrl(
            url: String?,
            circle: Boolean?,
            placeholder: Drawable? = null,
            error: Drawable? = null,
            radius: Float?,
            blurRadius: Int?
        ) {
            ImageLoader.load(
                context,
                url,
                this,
                placeholder,
                error,
                true,
                circle,
                radius
            )
        }

        @BindingAdapter("android:textSelected")
        @JvmStatic
        fun TextView.setTextSelected(selected: Boolean) {
            isSelected = selected
        }

        @BindingAdapter(
            requireAll = true,
            value = ["android:gradientStartColor", "android:gradientEndColor"]
        )
        @JvmStatic
        fun Button.setGradientStartColor(
            gradientStartColor: String,
            gradientEndColor: String
        ) {

            // The gradient runs top to bottom over one text-size height, so a textSize of 42 px
            // spans y 0 to 42, and CLAMP keeps the end color below that. Color.parseColor throws
            // on a string it cannot parse.
            val shader = LinearGradient(
                0f,
                0f,
                0f,
                paint.textSize,
                Color.parseColor(gradientStartColor),
                Color.parseColor(gradientEndColor),
                Shader.TileMode.CLAMP
            )
            paint.shader = shader
            invalidate()
        }

        @BindingAdapter(requireAll = true, value = ["android:maxWidth"])
        @JvmStatic
        fun View.setMaxWidth(
            maxWidth: Float
        ) {
            // Shrinks only when the measured width exceeds the dp limit converted to pixels.
            // Before the first measure pass measuredWidth is 0, so nothing changes.
            if (measuredWidth > UIUtils.dp2px(context, maxWidth)) {
                val params = layoutParams
                params.width = UIUtils.dp2px(context, maxWidth)
                // Reassigning layoutParams makes the view request a new layout, so the new width
                // takes effect.
                layoutParams = params
            }
            invalidate()
        }

    }
}
