/*
 * Registers itself as the activity lifecycle callback, so it can keep a list of created
 * activities, a count of started ones and a weak reference to the last resumed one, and it
 * supplies the CameraX configuration. During onCreate it installs coroutine and RxJava error
 * handlers, which turn business and network failures into toasts posted on the main thread,
 * pre-initialises Umeng and sets a crash handler. Full SDK setup (push, Bugly, device identifier,
 * Umeng) waits until initThreadSDK is called, which needs `application` to be set already.
 * loadNotification uses the shared companion flags to show at most one notification dialog at a
 * time, throttled, after a mute check and an image preload off the main thread.
 */
package com.raltedex.platform

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraXConfig
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle

import autodispose2.androidx.lifecycle.autoDispose

import com.bumptech.glide.Glide
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.huawei.hms.push.HmsMessaging
import com.igexin.sdk.PushManager
import com.tencent.bugly.library.Bugly
import com.tencent.bugly.library.BuglyBuilder
import com.tencent.bugly.library.BuglyLogLevel
import com.raltedex.platform.entity.Notify
import com.raltedex.platform.entity.UserEntity
import com.raltedex.platform.exception.ApiException
import com.raltedex.platform.exception.AppCrashHandler
import com.raltedex.platform.exception.BusinessException
import com.raltedex.platform.helper.ApkMD5Helper
import com.raltedex.platform.store.SharedPrefs
import com.raltedex.platform.ui.web.ConsumerWebActivity
import com.raltedex.platform.ui.web.WebSplashActivity
import com.raltedex.platform.upgrade.UpgradeManager
import com.raltedex.platform.utils.DeviceUtils
import com.raltedex.platform.utils.ToastUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.MainScope

import retrofit2.HttpException

import timber.log.Timber

/**
 * The class is both the lifecycle callback it registers in onCreate and the CameraX config
 * provider.
 */
class XQuApplication : Application(), Application.ActivityLifecycleCallbacks, CameraXConfig.Provider {

    /**
     * Goes up on each start and down on each stop, so a value of 1 in onActivityStarted means
     * exactly one activity is visible.
     */
    var acCount = 0
    /**
     * Last time isFastLaunch accepted a call; it starts at 0, so the first call is never fast.
     */
    private var lastClickTime: Long = 0
    private val applicationScope = MainScope()
    companion object {
        // Assigned first thing in onCreate; being lateinit, any companion code that reads it
        // earlier throws.
        lateinit var application: Application
        // Built in parseRxError; reading it before onCreate throws because it is lateinit.
        lateinit var globalExceptionHandler: CoroutineExceptionHandler
        // Error handlers may run on any thread, so toasts are posted through this main-looper
        // handler.
        var mainHandler = Handler(Looper.getMainLooper())
        // Filled by onActivityCreated and emptied by onActivityDestroyed; it holds strong
        // references until destroy.
        private val activities: MutableList<Activity> = ArrayList()
        @Volatile
        var waitNotify = false
        var isColdStart = true
        var paying: Boolean = false
        var payingOrder: String = ""
        val privateImageList: MutableList<String> = ArrayList()
        var isForeground: Boolean = false
        var currentActivity: WeakReference<Activity>? = null
        var shouldInterceptorUrls: Array<String>? = null
        @Volatile
        var visitTimeMillis = 0L
        @Volatile
        var isDialogVisible = false
        var imConnected = false
        var jumpUrl: String = ""

        fun loadNotification(entity: Notify, activity: Activity? = currentActivity?.get(), dialogCreator: (Notify) -> DialogFragment) {
            synchronized(this) {
                // Example: a dialog shown at 10000 ms makes a request at 12000 ms fail (2000 <
                // 3000), while one at 13000 ms passes.
                if (System.currentTimeMillis() - visitTimeMillis < 3000) return
                // A FragmentActivity is needed for supportFragmentManager and the autoDispose
                // scope; waitNotify and isDialogVisible keep it to one dialog at a time.
                if (waitNotify || activity == null || activity !is FragmentActivity || isDialogVisible) return
                waitNotify = true
                // Muted notifications are stored as comma-joined "userId-notifyId" keys, checked
                // below.
                val notifyIds = SharedPrefs.instance.notifyList.split(",")
                // The map runs on the io scheduler because Glide's submit().get() blocks until the
                // image is cached, so the dialog opens with its image ready.
                Observable.just(entity).subscribeOn(Schedulers.io()).map {
                    val muted = notifyIds.contains(UserEntity.instance.id + "-" + entity.id)
                    if (muted) false else {
                        if (entity.image_url.isNullOrEmpty().not()) {
                            Glide.with(activity).downloadOnly().load(entity.image_url).submit().get()
                        }
                        true
                    }
                }.observeOn(AndroidSchedulers.mainThread()).doFinally { waitNotify = false }.autoDispose(activity, Lifecycle.Event.ON_DESTROY).subscribe {
                    if (it) {
                        // Only a dialog that is actually shown starts the 3-second window; muted
                        // entries do not.
                        visitTimeMillis = System.currentTimeMillis()
                        val dia = dialogCreator(entity)
                        val tag = generateTag(dia)
                        dia.show(activity.supportFragmentManager, tag)
                    }
                }
            }
        }
        private fun generateTag(dialog: DialogFragment): String {
            // Adding the timestamp gives each show its own tag in the FragmentManager.
            return dialog.javaClass.simpleName + System.currentTimeMillis()
        }

        // finish() only schedules destruction, so removals from the list happen later in
        // onActivityDestroyed, not during this loop.
        fun finishAllActivity() {
            for (activity in activities) {
                activity.finish()
            }
        }

        fun goPermissionSetting() {
            application.startActivity(appDetailSettingIntent)
        }
        // Builds a fresh intent for the system app-details screen of this package; NEW_TASK is
        // needed because it is started from the application context.
        val appDetailSettingIntent: Intent
            get() {
                val localIntent = Intent()
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
                localIntent.setData(Uri.fromParts("package", "com.raltedex.platform", null))
                return localIntent
            }
        private val BATCH_SIZE = 100 // 批次大小

        // Push starts outside the try; Bugly and DeviceIdentifier failures are printed and skipped
        // so that Umeng still initialises.
        fun initThreadSDK() {
            Log.i("======", "initThreadSDK: ")
            PushManager.getInstance().initialize(application)
            try {
                initBugly()
                DeviceIdentifier.register(application)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Consent is submitted before init, following the preInit done in onCreate.
            UMConfigure.submitPolicyGrantResult(application, true)
            UMConfigure.init(application,
                "YOUR_UMENG_APP_KEY",
                "xiaomi",
                UMConfigure.DEVICE_TYPE_PHONE,
                null)
            UMConfigure.setLogEnabled(false)
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        }

        private fun initBugly() {
            val context: Context = application
            val strategy = BuglyBuilder("YOUR_BUGLY_APP_ID", "YOUR_BUGLY_APP_KEY")
            strategy.uniqueId = DeviceUtils.getUniqueId(context) // 设置用户设备唯一标识。
            strategy.userId = UserEntity.instance.userId() // 设置用户 Id。
            strategy.deviceModel = Build.MODEL //设置手机型号

            // The version carries the first five characters of the installed APK's MD5 so builds
            // can be told apart; a null MD5 turns into the text "null" after the prefix.
            strategy.appVersion = "1.0.0-" + ApkMD5Helper.getMD5(context.packageCodePath)?.substring(0, 5) //App 的版本。
            strategy.buildNumber = "1" //build号
            strategy.appVersionType = "Release"

            strategy.appChannel = "xiaomi" //渠道
            strategy.logLevel = BuglyLogLevel.LEVEL_DEBUG
            strategy.enableAllThreadStackCrash = true
            strategy.enableAllThreadStackAnr = true
            strategy.enableCrashProtect = true

            strategy.debugMode = false
            try {
                Bugly.init(context, strategy)
            } catch (e: UnsatisfiedLinkError) {
                e.printStackTrace()
            }
        }

        fun appInReview(): Boolean {
            return SharedPrefs.instance.app_in_review
        }
    }

    override fun onCreate() {
        super.onCreate()
        application = this
        // Handlers are installed right after `application` is assigned, before any SDK work can
        // fail.
        parseRxError()
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "xiaomi")
        //初始化 activity 监听器
        registerActivityLifecycleCallbacks(this)
        // Replaces the thread default so that uncaught crashes go through AppCrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(AppCrashHandler())
    }

    override fun getCameraXConfig(): CameraXConfig {
        return Camera2Config.defaultConfig()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        // Example: a cold start into WebSplashActivity gives a count of 1 and returns; a later
        // activity started while the count is 2 shows the upgrade dialog unless it is the splash.
        acCount++
        if (acCount == 1 && (activity is WebSplashActivity || activity is ConsumerWebActivity)) return
        if (activity !is WebSplashActivity) {
            UpgradeManager.showUpgradeDialog(activity)
        }
    }


    override fun onActivityResumed(activity: Activity) {
        // On Huawei devices, HMS auto-init is switched on the first time ConsumerWebActivity
        // resumes with it disabled.
        if (activity is ConsumerWebActivity && Build.BRAND.equals("huawei", ignoreCase = true)) {
            val context: Context = activity
            if (HmsMessaging.getInstance(context).isAutoInitEnabled.not()) {
                HmsMessaging.getInstance(context).isAutoInitEnabled = true
            }
        }
        isForeground = true
        currentActivity = WeakReference(activity)
        // A resume within 800 ms of the last accepted one stops here, after the foreground state
        // has been updated.
        if (isFastLaunch(800)) return
        if (acCount == 1) {
            Log.i("======", "onActivityResumed: 后台回前台")
        }
    }

    /**
     * 判断是否快速启动
     * @param spaceTime
     */
    fun isFastLaunch(spaceTime: Int): Boolean {
        val curTime = System.currentTimeMillis()
        val duration = curTime - lastClickTime
        // Example: lastClickTime 1000 and now 1500 gives 500, which is in [1, 800), so it returns
        // true and the stamp is kept; the window is counted from the last accepted call, and a
        // duration of 0 is not fast.
        if (1 <= duration && duration < spaceTime) {
            return true
        }
        lastClickTime = curTime
        return false
    }

    override fun onActivityPaused(activity: Activity) {
        isForeground = false
    }

    override fun onActivityStopped(activity: Activity) {
        // Pairs with the increment in onActivityStarted; the count returns to 0 when the app goes
        // fully to the background.
        acCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * 协程及 RxJava 统一异常处理
     */
    private fun parseRxError() {
        // 首先，设置我们的全局异常处理器（处理协程异常）
        globalExceptionHandler = CoroutineExceptionHandler { _, exception ->
            when (exception) {
                is BusinessException, is ApiException -> {
                    // BusinessException with code -1 is only logged; other business or API errors
                    // show their message or a fallback.
                    if (exception is BusinessException && exception.code == -1) {
                        Timber.e(exception)
                    } else {
                        mainHandler.post {
                            //捕获后台Msg
                            ToastUtils.show(exception.message ?: "未知错误")
                        }
                    }
                }
                is HttpException -> {
                    val code = exception.code()
                    // Only 404, 500 and 502 produce a toast; other HTTP codes are silent.
                    if (code == 404 || code == 500 || code == 502) {
                        mainHandler.post { ToastUtils.show("网络异常") }
                    }
                }
                is UnknownHostException -> {
                    mainHandler.post { ToastUtils.show("网络连接异常") }
                }
                is SocketTimeoutException -> {
                    mainHandler.post { ToastUtils.show("网络连接超时") }
                }
                else -> Timber.e(exception)
            }
        }
        // RxJava 异常处理
        RxJavaPlugins.setErrorHandler { e: Throwable? ->
            if (e is OnErrorNotImplementedException && e.cause != null) {//防止未处理的异常导致崩溃
                val cause: Throwable? = e.cause
                if (cause is BusinessException || cause is ApiException) {
                    if (cause is BusinessException && cause.code == -1) {
                        Timber.e(e)
                        return@setErrorHandler
                    }
                    val message = cause.message
                    // Unlike the coroutine handler, an empty message is logged instead of toasting
                    // the fallback text.
                    if (message.isNullOrEmpty().not()) {
                        mainHandler.post{
                            ToastUtils.show(e.cause?.message ?: "未知错误")
                        }
                    } else {
                        Timber.e(e)
                    }
                } else {
                    // The network cases mirror the coroutine handler, but match on the unwrapped
                    // cause.
                    when (cause) {
                        is HttpException -> {
                            val code = cause.code()
                            if (code == 404 || code == 500 || code == 502) {
                                mainHandler.post{
                                    ToastUtils.show("网络异常")
                                }
                            }
                        }
                        is UnknownHostException -> {
                            mainHandler.post{
                                ToastUtils.show("网络连接异常")
                            }
                        }
                        is SocketTimeoutException -> {
                            mainHandler.post{
                                ToastUtils.show("网络连接超时")
                            }
                        }
                        else -> {
                            Timber.e(e)
                        }
                    }
                }
            } else Timber.e(e)
        }
    }
}
