// Stands in for XPopup's BasePopupView (com.lxj.xpopup.core).
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import androidx.core.view.WindowCompat
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.interfaces.SimpleCallback

/**
 * A popup laid over its activity's decor view. [show] inflates [getImplLayoutId] into [contentView] and
 * calls [onCreate] the first time, and adds the popup over the whole window, or below atView when the
 * builder set one, with a dim layer behind the content. A touch outside the content or the back key
 * dismisses it when enabled; [dismiss] removes it and calls the callback's onDismiss.
 */
abstract class BasePopupView(context: Context) : FrameLayout(context) {
    internal var atView: View? = null
    internal var lightStatusBar = false
    internal var popupCallback: SimpleCallback? = null
    internal var destroyOnDismiss = false
    internal var dismissOnBackPressed = true
    internal var dismissOnTouchOutside = true
    internal var popupAnimation: PopupAnimation? = null
    internal var autoDismiss = true

    /** The root of the inflated impl layout, set by the first [show]. */
    lateinit var contentView: View
        private set

    private var restoreStatusBar: (() -> Unit)? = null
    private val dismissTask = Runnable { dismiss() }

    /** Gravity of the content inside the area the popup covers. */
    protected abstract val contentGravity: Int

    abstract fun getImplLayoutId(): Int

    /** Content width in pixels, or a LayoutParams constant; 0 wraps the content. */
    open fun getPopupWidth() = 0

    /** Content height in pixels, or a LayoutParams constant; 0 wraps the content. */
    open fun getPopupHeight() = 0

    open fun onCreate() {}

    init {
        isFocusableInTouchMode = true
        setOnClickListener { if (dismissOnTouchOutside) dismiss() }
    }

    fun show() {
        if (parent != null) return
        val activity = generateSequence(context) { (it as? ContextWrapper)?.baseContext }
            .filterIsInstance<Activity>().first()
        val decor = activity.window.decorView as ViewGroup
        val top = atView?.let { view -> IntArray(2).also { view.getLocationInWindow(it) }[1] + view.height } ?: 0
        val create = childCount == 0
        if (create) {
            addView(View(context).apply { setBackgroundColor(0x80000000.toInt()) })
            contentView = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)
            contentView.isClickable = true
            addView(contentView)
        }
        getChildAt(0).layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply { topMargin = top }
        contentView.layoutParams = LayoutParams(
            getPopupWidth().takeIf { it != 0 } ?: LayoutParams.WRAP_CONTENT,
            getPopupHeight().takeIf { it != 0 } ?: LayoutParams.WRAP_CONTENT,
            contentGravity
        ).apply { topMargin = top }
        decor.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        if (create) onCreate()
        requestFocus()
        if (lightStatusBar) WindowCompat.getInsetsController(activity.window, decor).let { c ->
            val was = c.isAppearanceLightStatusBars
            c.isAppearanceLightStatusBars = true
            restoreStatusBar = { c.isAppearanceLightStatusBars = was }
        }
        if (popupAnimation == PopupAnimation.TranslateFromTop) {
            val self = Animation.RELATIVE_TO_SELF
            contentView.startAnimation(TranslateAnimation(self, 0f, self, 0f, self, -1f, self, 0f).apply { duration = 300 })
        }
    }

    fun dismiss() {
        removeCallbacks(dismissTask)
        (parent as? ViewGroup ?: return).removeView(this)
        restoreStatusBar?.invoke()
        restoreStatusBar = null
        if (destroyOnDismiss) removeAllViews()
        popupCallback?.onDismiss(this)
    }

    /** Dismisses the popup [delay] ms after it is shown (or after now, when it already shows). */
    fun delayDismiss(delay: Long) {
        if (autoDismiss) postDelayed(dismissTask, delay)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event)
        if (dismissOnBackPressed && event.action == KeyEvent.ACTION_UP) dismiss()
        return true
    }
}
