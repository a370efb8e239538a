package com.raltedex.platform.ui.web

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.raltedex.platform.XQuApplication

class WebSchemeFilterActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            intent.dataString?.let { url ->
                handleUrlAction(url)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The finally block closes the activity even when handling throws or the intent
            // carries no data string.
            finish()
        }

    }

    private fun openInBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    private fun handleUrlAction(url: String) {
        if (XQuApplication.isColdStart) {
            // The link is stored before the splash starts, so jumpUrl is already set when the
            // splash runs.
            if (url.startsWith("app://")) handleAppScheme(url)
            val intent = Intent(this, WebSplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        } else {
            if (url.startsWith("app://")) {
                handleAppScheme(url)
            } else {
                finish()
            }
        }
    }

    /**
     * 打开WebView页面
     */
    private fun openWebView(url: String) {
        XQuApplication.jumpUrl = url
    }


    /**
     * 处理自定义scheme
     */
    private fun handleAppScheme(url: String) {
        // 示例: app://web?url=https://example.com
        if (url.contains("web")) {
            val index = url.indexOf("url=")
            if (index == -1) {
                finish()
                return
            }
            // "url=" 之后的全部内容作为目标地址
            val targetUrl = url.substring(index + 4)
            openWebView(targetUrl)
        }
        finish()
    }

    /**
     * 获取参数
     */
    private fun getQueryParameter(url: String, key: String): String? {
        val uri = Uri.parse(url)
        return uri.getQueryParameter(key)
    }
}
