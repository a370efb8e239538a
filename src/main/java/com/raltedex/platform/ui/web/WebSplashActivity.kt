/*
 * Acts as the launch screen: it holds the system splash until renderUI runs, waits for protocol
 * consent, starts the SDK, pauses, then opens ConsumerWebActivity with a fixed URL and finishes.
 * The volatile isReady flag is the only state shared between the pre-draw listener and renderUI,
 * so nothing is drawn until renderUI sets it. unzipAssetsZip separately extracts a zip from assets
 * into a files-dir subfolder named 80 and returns the path of its dist/index.html.
 * ConfirmUrlListener opens whatever URL text it is given.
 */
package com.raltedex.platform.ui.web

import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.app.NotificationManagerCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lxj.xpopup.interfaces.OnInputConfirmListener
import com.raltedex.platform.R
import com.raltedex.platform.XQuApplication
import com.raltedex.platform.databinding.ActivitySplashWebBinding
import com.raltedex.platform.parent.ParentActivity
import com.raltedex.platform.store.SharedPrefs
import com.raltedex.platform.utils.ToastUtils
import com.raltedex.platform.viewmodel.LoginViewModel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WebSplashActivity : ParentActivity<ActivitySplashWebBinding>(R.layout.activity_splash_web) {
    /**
     * Volatile because renderUI writes it and the pre-draw callback reads it.
     */
    @Volatile
    private var isReady = false

    val viewModel: LoginViewModel by lazy {
        ViewModelProvider(this)[LoginViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The androidx splash API requires this call before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        val content = findViewById<View>(android.R.id.content)
        // Returning false cancels each frame, so the splash stays visible; once isReady is true
        // the listener removes itself and returns true, letting drawing proceed.
        content.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                return if (isReady) {
                    // 准备就绪，释放SplashScreen控制权!
                    content.viewTreeObserver.removeOnPreDrawListener(this)
                    isReady
                } else {
                    // 初始化未完成,保持SplashScreen
                    false
                }
            }
        })
    }

    override fun renderUI() {
        // 应用已在运行时从桌面图标再次启动，直接关闭此页面
        if (!isTaskRoot) {
            // A launcher intent reaching a non-root instance means the app is already running, so
            // this copy closes and the existing task shows; isReady stays false on this path.
            if (intent != null && Intent.ACTION_MAIN == intent.action && intent.hasCategory(Intent.CATEGORY_LAUNCHER) ) {
                finish()
                return
            }
        }

        // Set before the consent check so the splash is released even while the protocol prompt is
        // waiting.
        isReady = true

        setStatusBarColor(this, "#000000")
        setAndroidNativeLightStatusBar(this, false)

        // Clears every notification this app has posted.
        NotificationManagerCompat.from(this).cancelAll()
        if (SharedPrefs.instance.allowProtocol) {
            initApp()
        } else {
            lifecycleScope.launch {
                // Consent is saved and init runs only when checkProtocol returns true; otherwise
                // the activity stays open.
                if (viewModel.checkProtocol(this@WebSplashActivity)) {
                    // 同意协议: 初始化应用
                    SharedPrefs.instance.allowProtocol = true
                    initApp()
                }
            }
        }
    }

    private fun initApp() {
        val splashAt = System.currentTimeMillis()
        lifecycleScope.launch {
            XQuApplication.initThreadSDK()
            val now = System.currentTimeMillis()
            // 闪屏至少1500ms显示
            val delay = 1500L.coerceAtLeast(now - splashAt)
            delay(delay)
            XQuApplication.isColdStart = false

            SharedPrefs.instance.webUrl = "https://app-web.example"
            ConsumerWebActivity.openUrl(this@WebSplashActivity, "https://app-web.example")
            // Finishing removes the splash from the back stack.
            this@WebSplashActivity.finish()
        }
    }

    suspend fun unzipAssetsZip(context: Context, zipFileName: String = "dist_old.zip"): String? {
        return withContext(Dispatchers.IO) {
            try {
                var version: String? = null
                val assetManager: AssetManager = context.assets
                val targetDir: File = context.filesDir
                targetDir.mkdirs()
                // 打开assets中的ZIP文件
                val zipInputStream = ZipInputStream(assetManager.open(zipFileName))
                var zipEntry: ZipEntry? = zipInputStream.nextEntry
                while (zipEntry != null) {
                    //去掉带__MACOSX 或 ._ 的条目，抛弃废的资源
                    if (zipEntry.name.contains("__MACOSX") || zipEntry.name.contains("._")) {
                        zipInputStream.closeEntry()
                        zipEntry = zipInputStream.nextEntry
                        continue
                    }
                    // Each entry keeps its zip path under filesDir/80, so dist/index.html lands at
                    // filesDir/80/dist/index.html.
                    val filePath = "${targetDir.absolutePath}${File.separator}80"
                    val targetFile = File(filePath, zipEntry.name)
                    // Parent folders are created so FileOutputStream can open files whose
                    // directory entry came later or was absent.
                    targetFile.parentFile?.let {
                        if (!it.exists()) {
                            it.mkdirs()
                        }
                    }
                    if (zipEntry.isDirectory) {
                        targetFile.mkdirs()
                        zipInputStream.closeEntry()
                        zipEntry = zipInputStream.nextEntry
                        // The version is taken from the first entry after a directory entry whose
                        // name has no slash.
                        if (version == null && zipEntry != null && !zipEntry.name.contains("/")) {
                            version = zipEntry.name.replace("/", "")
                        }
                    } else {
                        FileOutputStream(targetFile).use { fos ->
                            zipInputStream.copyTo(fos)
                        }
                        zipInputStream.closeEntry()
                        zipEntry = zipInputStream.nextEntry
                    }
                }
                // The path is built whether or not the zip held dist/index.html.
                val indexPath = File(
                    this@WebSplashActivity.filesDir.absolutePath
                            + File.separator + "80" + File.separator + "dist" + File.separator + "index.html"
                ).absolutePath
                zipInputStream.close()
                SharedPrefs.instance.webAppVersion = 80

                return@withContext indexPath
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return@withContext null
        }
    }

    private class ConfirmUrlListener(private val activity: WebSplashActivity) : OnInputConfirmListener {
        override fun onConfirm(text: String?) {
            // Null or empty input shows a prompt toast and opens nothing.
            if (text.isNullOrEmpty()) {
                ToastUtils.show("请输入url")
            } else {
                ConsumerWebActivity.openUrl(activity, text)
            }
        }
    }
}
