// Stands in for the Umeng one-click login SDK (com.umeng.umverify): no carrier here, so the environment is
// always supported and a login yields a token made locally. Answers reach the listener on the main looper.
package com.umeng.umverify

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.umeng.umverify.listener.UMTokenResultListener
import org.json.JSONObject
import java.util.UUID

class UMVerifyHelper private constructor(private val listener: UMTokenResultListener) {
    fun interface ActivityResultListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    fun interface UIClickListener {
        fun onClick(code: String, context: Context, jsonString: String)
    }

    /** What the app set for the auth page (see BaseUIConfig); null when released. */
    class AuthUIConfig(val navText: String, val navColor: Int)

    private val main = Handler(Looper.getMainLooper())
    private var logging = true
    private var sdkInfo: String? = null
    private var onActivityResult: ActivityResultListener? = null
    private var onUIClick: UIClickListener? = null
    var authUIConfig: AuthUIConfig? = null
    var landscapeFullScreen = false
    var loginPageShown = false
    var loginLoading = false

    fun setLoggerEnable(enable: Boolean) {
        logging = enable
    }

    /** Kept as given; never decoded. */
    fun setAuthSDKInfo(info: String) {
        sdkInfo = info
    }

    fun keepAuthPageLandscapeFullScreen(keep: Boolean) {
        landscapeFullScreen = keep
    }

    fun setActivityResultListener(listener: ActivityResultListener) {
        onActivityResult = listener
    }

    fun setUIClickListener(listener: UIClickListener) {
        onUIClick = listener
    }

    fun checkEnvAvailable(type: Int) {
        answer(true, JSONObject().put("code", "600024").put("msg", "终端支持认证"))
    }

    /** Shows the auth page and answers 600000 with a new token, or [nextLoginCode] as a failure when set. */
    fun getLoginToken(context: Context, timeout: Int) {
        loginPageShown = true
        loginLoading = true
        val code = nextLoginCode
        nextLoginCode = null
        if (code != null) answer(false, JSONObject().put("code", code))
        else answer(true, JSONObject().put("code", "600000").put("token", UUID.randomUUID().toString()))
    }

    fun hideLoginLoading() {
        loginLoading = false
    }

    fun quitLoginPage() {
        loginPageShown = false
        loginLoading = false
    }

    private fun answer(success: Boolean, json: JSONObject) {
        val s = json.toString()
        if (logging) Log.d("UMVerify", s)
        main.post { if (success) listener.onTokenSuccess(s) else listener.onTokenFailed(s) }
    }

    companion object {
        /** When set, the next getLoginToken fails with this code (once). */
        var nextLoginCode: String? = null

        fun getInstance(context: Context, listener: UMTokenResultListener) = UMVerifyHelper(listener)
    }
}
