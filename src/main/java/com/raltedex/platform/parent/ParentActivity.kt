/*
 * Base activity for native screens. onCreate registers with RxBus and sets up the action bar. It
 * then installs either the data-bound layout or a bare FrameLayout with id R.id.container, and
 * styles the status bar through ImmersionBar. Only after that does it call renderUI, so subclasses
 * can use bindingView or replace() there.
 */
package com.raltedex.platform.parent

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar
import com.hwangjr.rxbus.RxBus
import com.raltedex.platform.R

/**
 * Base of the native screens: binds [layoutId] (0 gives a plain fragment container), shows [title]
 * in the action bar (no title hides the bar) and registers the screen's @Subscribe methods on RxBus
 * while it exists.
 */
abstract class ParentActivity<VB : ViewDataBinding>(private val layoutId: Int, private val title: String? = null) :
    AppCompatActivity() {
    /**
     * Assigned only when layoutId is not 0; reading it on a container-only screen throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bindingView: VB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
        if (title == null) supportActionBar?.hide() else supportActionBar?.title = title
        if (layoutId == 0) {
            setContentView(FrameLayout(this).apply { id = R.id.container })
        } else {
            bindingView = DataBindingUtil.setContentView(this, layoutId)
        }
        setTranslucentStatus(this)
        renderUI()
    }

    abstract fun renderUI()

    /**
     * Needs a view with id R.id.container, which layoutId 0 provides. commit runs later, and it
     * throws if the state is already saved.
     */
    fun replace(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    open fun setTranslucentStatus(activity: Activity, isDarkFont: Boolean = true) {
        ImmersionBar.with(activity).statusBarDarkFont(isDarkFont).supportActionBar(title != null).init()
    }

    fun setStatusBarColor(activity: Activity, color: String) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything it cannot parse.
        activity.window.statusBarColor = Color.parseColor(color)
    }

    fun setAndroidNativeLightStatusBar(activity: Activity, dark: Boolean) {
        val decor = activity.window.decorView
        // Sets or clears only the light-status-bar flag and keeps the other flags; when set, it
        // gives dark status bar icons.
        decor.systemUiVisibility = if (dark) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        super.onDestroy()
    }
}
