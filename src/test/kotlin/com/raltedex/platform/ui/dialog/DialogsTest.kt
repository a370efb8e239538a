/*
 * Tests dialogs and popups: the Loading singleton and its timeout, TipOpenPermissionsDialog
 * callbacks, the CallPop phone popup, XQuApplication.loadNotification's gating, and the upgrade
 * dialog from UpgradeManager. setUp replaces the RxJava computation scheduler with a TestScheduler
 * so timeouts move only on advanceTimeBy, and makes io work run synchronously. It also clears
 * UpgradeManager's static dialog and the application's notification flags, and tearDown puts the
 * schedulers back.
 */
package com.raltedex.platform.ui.dialog

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.lxj.xpopup.XPopup
import com.raltedex.platform.R
import com.raltedex.platform.XQuApplication
import com.raltedex.platform.entity.Notify
import com.raltedex.platform.idle
import com.raltedex.platform.login
import com.raltedex.platform.server
import com.raltedex.platform.store.SharedPrefs
import com.raltedex.platform.ui.web.WebSplashActivity
import com.raltedex.platform.upgrade.UpgradeManager
import com.raltedex.platform.widget.CallPop
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Loading, TipOpenPermissionsDialog, CallPop, loadNotification and UpgradeManager. */
@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * Timed operators on the computation scheduler advance only when advanceTimeBy is called.
     */
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        server
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Trampoline runs io work on the calling thread, so results are ready without polling.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Clears UpgradeManager's static dialog through reflection, so each test's first activity
        // can show the upgrade dialog again.
        UpgradeManager::class.java.getDeclaredField("dialog").apply { isAccessible = true }.set(null, null)
        // Resets the gates loadNotification reads: the wait flag, the visible-dialog flag and the
        // time of the last shown notification.
        with(XQuApplication) { waitNotify = false; isDialogVisible = false; visitTimeMillis = 0 }
    }

    @After
    fun tearDown() {
        // Dismisses any leftover Loading and restores the default schedulers, so neither change
        // leaks into other tests.
        Loading.dismiss()
        RxJavaPlugins.setComputationSchedulerHandler(null)
        RxJavaPlugins.setIoSchedulerHandler(null)
    }

    /**
     * idle lets launch-time work finish before the test starts, including the upgrade dialog that
     * the last test reads.
     */
    private fun activity() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().also { idle() }

    private fun loadings() = ShadowDialog.getShownDialogs().filterIsInstance<Loading>()

    @Test
    fun loadingShowsOnceAndTimesOut() {
        val a = activity()
        Loading.show(a)
        // A second show while one is up adds no new dialog.
        Loading.show(a)
        assertEquals(1, loadings().size)
        // The timeout is 30 seconds: the dialog is still showing at 28 and gone at 30.
        clock.advanceTimeBy(28, SECONDS)
        assertTrue(loadings()[0].isShowing)
        clock.advanceTimeBy(2, SECONDS)
        assertFalse(loadings()[0].isShowing)
        // Showing on a finishing activity adds no dialog.
        Loading.show(activity().apply { finish() })
        assertEquals(1, loadings().size)
    }

    @Test
    fun tipDialogShowsTextAndRunsCallbacks() {
        val a = activity()
        // Each button runs only its own callback and removes the dialog. expected is also used as
        // the fragment tag.
        for ((button, expected) in listOf(R.id.openNotification to "ok", R.id.btnClose to "fail")) {
            var ran = ""
            val tip = TipOpenPermissionsDialog.newInstance("请开启通知")
            tip.setSuccessCallback { ran += "ok" }
            tip.setFailCallBack { ran += "fail" }
            tip.show(a.supportFragmentManager, expected)
            idle()
            val dialog = tip.requireDialog()
            assertEquals("请开启通知", dialog.findViewById<TextView>(R.id.tvContent).text.toString())
            dialog.findViewById<View>(button).performClick()
            idle()
            assertEquals(expected, ran)
            assertFalse(tip.isAdded)
        }
    }

    @Test
    fun callPopPrefillsEditsCallsAndCloses() {
        // login() supplies the phone number that CallPop prefills.
        login()
        val a = activity()
        var called: String? = null
        val pop = XPopup.Builder(a).asCustom(CallPop(a, object : CallPop.CallingCallback {
            override fun onCall(phoneNum: String) { called = phoneNum }
        })).apply { show() }
        val phone = pop.findViewById<EditText>(R.id.etPhoneNum)
        assertEquals("13800000000", phone.text.toString())
        assertFalse(phone.hasFocus())
        // The edit action focuses the field and opens the soft keyboard.
        pop.findViewById<View>(R.id.tvEditPhone).performClick()
        assertTrue(phone.hasFocus())
        assertTrue(shadowOf(a.getSystemService(InputMethodManager::class.java)).isSoftInputVisible)
        phone.setText("13900000000")
        pop.findViewById<View>(R.id.tvCall).performClick()
        assertEquals("13900000000", called)
        pop.findViewById<View>(R.id.ivClose).performClick()
        // Close takes the popup out of its window.
        assertNull(pop.parent)
    }

    @Test
    fun loadNotificationShowsUnlessThrottledBusyOrMuted() = with(XQuApplication) {
        // Traced by count: 1 shows, giving 1. 2 is throttled by the time that 1 recorded. With the
        // time reset, 3 is blocked by isDialogVisible and 4 by waitNotify. 6 shows despite u2-6,
        // giving 2. After another reset, 5 is muted by u1-5 and 7 shows without a reset, giving 3.
        // After a final reset, 8 (with an image url) and 9 add just one more, giving 4.
        login()
        val a = activity()
        var made = 0
        fun notify(id: String, image: String? = null) {
            loadNotification(Notify(id, image), a) { made++; TipOpenPermissionsDialog.newInstance(it.id) }
            idle()
        }
        notify("1")
        assertEquals(1, made)
        assertTrue(a.supportFragmentManager.fragments.single { it is TipOpenPermissionsDialog }.isAdded)
        notify("2")
        visitTimeMillis = 0
        isDialogVisible = true
        notify("3")
        isDialogVisible = false
        waitNotify = true
        notify("4")
        waitNotify = false
        SharedPrefs.instance.notifyList = "u2-6,u1-5"
        notify("6")
        assertEquals(2, made)
        visitTimeMillis = 0
        notify("5")
        assertEquals(2, made)
        notify("7")
        assertEquals(3, made)
        visitTimeMillis = 0
        notify("8", server.baseUrl + "files/none.png")
        notify("9")
        assertEquals(4, made)
    }

    @Test
    fun upgradeDialogOpensDownloadAndSkipsSplash() {
        val a = activity()
        // The activity's launch shows the upgrade dialog, owned by that activity.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertSame(a, dialog.ownerActivity)
        // The positive button opens the apk url with ACTION_VIEW.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://download.app.example/app-1.1.0.apk", intent.dataString)
        SharedPrefs.instance.allowProtocol = true
        // Once the protocol is accepted, the splash screen shows no new dialog, so the latest one
        // is still the upgrade dialog.
        Robolectric.buildActivity(WebSplashActivity::class.java).setup()
        idle()
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }
}
