/*
 * Runs the logged-in home screen: a ViewPager2 of four fragment pages that is switched by a bottom
 * navigation view, by RxBus tab events, or by a page index restored from saved state. renderUI
 * sends a logged-out user to the login screen and finishes; otherwise it sets up the pager, the
 * nav listener, the push client id upload and a page callback that may mark a notification as
 * pending. The page index is saved under "current" and read back in onCreate. Back exits only on a
 * second press within 500 ms, unless an open image watcher takes the press first.
 */
package com.raltedex.platform.ui

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import autodispose2.androidx.lifecycle.autoDispose

import com.gyf.immersionbar.ImmersionBar
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.thread.EventThread
import com.igexin.sdk.PushManager
import com.taobao.sophix.SophixManager
import com.tencent.bugly.library.Bugly
import com.raltedex.platform.R
import com.raltedex.platform.XQuApplication
import com.raltedex.platform.api.Api
import com.raltedex.platform.api.ApiExtend
import com.raltedex.platform.databinding.ActivityHomeBinding
import com.raltedex.platform.entity.UserEntity
import com.raltedex.platform.entity.event.EventSelectHomeTab
import com.raltedex.platform.helper.ImageWatcherUtils
import com.raltedex.platform.parent.ParentActivity
import com.raltedex.platform.parent.ParentFragment
import com.raltedex.platform.parent.startActivity
import com.raltedex.platform.store.SharedPrefs
import com.raltedex.platform.ui.fragment.MineFragment
import com.raltedex.platform.ui.fragment.OrderFragment
import com.raltedex.platform.ui.fragment.OrdersFragment
import com.raltedex.platform.ui.fragment.TechFragment
import com.raltedex.platform.ui.web.UMLoginActivity
import com.raltedex.platform.utils.SystemUtils
import com.raltedex.platform.utils.ToastUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import timber.log.Timber

class HomeActivity : ParentActivity<ActivityHomeBinding>(R.layout.activity_home) {
    /**
     * Position in this list is the page index used by the pager and nav view: 0 OrdersFragment, 1
     * TechFragment, 2 OrderFragment, 3 MineFragment.
     */
    private var fragments: ArrayList<ParentFragment<*>> = arrayListOf(
        OrdersFragment(), TechFragment(), OrderFragment(), MineFragment()
    )

    /**
     * Sets up the immersive status bar with the given font darkness, a white navigation bar and
     * keyboard-aware layout.
     */
    override fun setTranslucentStatus(activity: Activity, isDarkFont: Boolean) {
        ImmersionBar.with(activity).keyboardEnable(true).statusBarDarkFont(isDarkFont)
                .navigationBarColor(R.color.white).init()
    }

    /**
     * A user who is not logged in is sent to the login screen, and the rest of the setup is skipped.
     */
    override fun renderUI() {
        if (!UserEntity.isLogin()) {
            this.startActivity(UMLoginActivity::class.java)
            finish()
            return
        }
        // Swiping is turned off, so pages change only through setCurrentItem calls in this class.
        bindingView.viewPager.isUserInputEnabled = false
        // With four pages and a limit of 3, every page is within range of any current page, so all
        // four stay created.
        bindingView.viewPager.offscreenPageLimit = 3
        bindingView.viewPager.adapter = ViewPagerAdapter(this, fragments)
        // The nav view's selected index is used directly as the pager position, without smooth
        // scrolling.
        bindingView.navView.setOnItemSelectedListener {
            bindingView.viewPager.setCurrentItem(it, false)
        }
        //上报CID
        if (PushManager.getInstance().getClientid(this) != null) {
            // The client id is read a second time here, so the elvis fallback to an empty string
            // covers a null on that call; the empty subscribe ignores the result, and the request
            // is disposed at ON_DESTROY.
            ApiExtend.doInBackground(Api.instance.syncGetuiCid(PushManager.getInstance().getClientid(this) ?: ""))
                    .autoDispose(this, Lifecycle.Event.ON_DESTROY)
                    .subscribe {
                    }
        }
        bindingView.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Selecting any page except MineFragment (index 3) may mark a notification as
                // pending.
                if (position != 3) {
                    loadNotify()
                }
            }
        })
        // Bugly reports are tagged with the user id behind a "xiaomi-" prefix.
        Bugly.updateUserId(this, "xiaomi-" + UserEntity.instance.userId())
    }


    private fun initCertInterval() {

    }


    private fun initNotifyInterval() {
        Observable.interval(8, 10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .filter {
                    !SystemUtils.isNotificationEnabled(this)
                }
                .filter {
                    XQuApplication.isForeground && XQuApplication.currentActivity?.get() is HomeActivity
                }
                .filter {
                    !XQuApplication.isDialogVisible
                }
                .filter {
                    !TextUtils.equals(SharedPrefs.instance.todayDateDialog, SystemUtils.getNow()) or TextUtils.isEmpty(SharedPrefs.instance.todayDateDialog)
                }
                .filter {
                    !(supportFragmentManager.findFragmentByTag("cert-dialog") != null && supportFragmentManager.findFragmentByTag("cert-dialog")!!.isAdded)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(this, Lifecycle.Event.ON_DESTROY)
                .subscribe({
                    Timber.d("定时检查弹窗开启状态====>>>>>cert_level=" + SystemUtils.isNotificationEnabled(this))
                    if (!supportFragmentManager.isStateSaved) {
                        supportFragmentManager.findFragmentByTag("notify-dialog")?.isAdded
                    }
                }, {
                    Timber.e(it)
                })
    }

    private fun loadNotify() {
        // Sets the flag only once at least 3000 ms have passed since visitTimeMillis, e.g. visit
        // at 10000 and now 12500 gives 2500, so nothing happens, while now 13000 sets it; this
        // method never clears it.
        if (System.currentTimeMillis() - XQuApplication.visitTimeMillis >= 3000 && !XQuApplication.waitNotify) {
            XQuApplication.waitNotify = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Page 0 is the pager's default, so only a non-zero saved index is applied, and the nav
        // view is moved to match.
        if (savedInstanceState != null) {
            val currentPos = savedInstanceState.getInt("current")
            if (currentPos != 0) {
                bindingView.viewPager.setCurrentItem(currentPos)
                bindingView.navView.setCurrent(currentPos)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadNotify()
        if (SharedPrefs.instance.isHotfixNeed) {
            try {
                // The flag is cleared before the patch query, so a query that throws is not
                // retried on every resume.
                SharedPrefs.instance.isHotfixNeed = false
                SophixManager.getInstance().queryAndLoadNewPatch();
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared imageWatcher so a later back press does not reach a watcher from this
        // destroyed activity.
        ImageWatcherUtils.imageWatcher = null
    }


    /**
     * Receives tab-select events on the main thread, moves the pager and the nav view to the same
     * index, and prints any exception instead of throwing it.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    fun eventSelectTab(event: EventSelectHomeTab) {
        try {
            bindingView.viewPager.setCurrentItem(event.tabIndex)
            bindingView.navView.performTab(event.tabIndex)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts at construction time, so a back press within 500 ms of creation exits at once.
     */
    private var currentTime = System.currentTimeMillis()
    override fun onBackPressed() {
        // A first press at t shows the toast and records t; a press at t+300 exits, while one at
        // t+700 shows the toast again. An open image watcher consumes the press without resetting
        // the timer.
        if (System.currentTimeMillis() - currentTime < 500) {
            super.onBackPressed()
        } else {
            if (ImageWatcherUtils.imageWatcher?.handleBackPressed() == true) {
                return
            }
            ToastUtils.show("双击退出")
            currentTime = System.currentTimeMillis()
        }
    }

    //设置角标华为
    fun setBadgeNum(num: Int) {
        try {
            val bundle = Bundle()
            // Sets the badge through the Huawei launcher content provider; any exception, such as
            // on a launcher without it, is ignored.
            bundle.putString("package", "com.fcxj.technician")
            bundle.putString("class", "com.fcxj.technician.ui.SplashActivity")
            bundle.putInt("badgenumber", num)
            contentResolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle)
        } catch (e: Exception) {
        }
    }

    //false代表没未读 true代表有未读
    private var adminUnread = false

    /**
     * Forwards the count to the nav view.
     */
    fun setPersonalUnread(count: Int) {
        bindingView.navView.setPersonalUnread(count)
    }

    fun getPersonalUnread(): Boolean {
        return adminUnread
    }

    fun getCurrentNavigatorIndex(): Int {
        return bindingView.viewPager.currentItem
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under the same key that onCreate reads to restore the page.
        outState.putInt("current", bindingView.viewPager.currentItem)
    }

    /**
     * Returns the prebuilt fragment instances by position instead of creating new ones.
     */
    class ViewPagerAdapter(activity: FragmentActivity, var fragments: ArrayList<out Fragment>) : FragmentStateAdapter(activity) {

        override fun getItemCount(): Int = fragments.size

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }


    }

}
