/*
 * Runs a one-tap login screen on UMVerifyHelper and reports the outcome to other code over RxBus.
 * renderUI shows a loading dialog and then calls sdkInit, which builds the token listener and the
 * helper. After that it builds the auth page config from the helper, so sdkInit has to run first.
 * The token callbacks act on the result code: one code configures and opens the auth page, while
 * the others quit the page, release the config, post EventLoginSuccess with the token or
 * EventLoginCancel with -1 or -2, and finish the activity.
 */
package com.raltedex.platform.ui.web

import android.util.Log
import com.hwangjr.rxbus.RxBus
import com.raltedex.platform.R
import com.raltedex.platform.config.AuthPageConfig
import com.raltedex.platform.config.BaseUIConfig
import com.raltedex.platform.databinding.ActivityLoginUmBinding
import com.raltedex.platform.entity.event.EventLoginCancel
import com.raltedex.platform.entity.event.EventLoginSuccess
import com.raltedex.platform.parent.ParentActivity
import com.raltedex.platform.ui.dialog.Loading
import com.umeng.umverify.UMVerifyHelper
import com.umeng.umverify.listener.UMTokenResultListener
import com.umeng.umverify.model.UMTokenRet
import org.json.JSONObject
import timber.log.Timber

class UMLoginActivity : ParentActivity<ActivityLoginUmBinding>(R.layout.activity_login_um) {

    lateinit var umVerifyHelper: UMVerifyHelper
    lateinit var mTokenListener: UMTokenResultListener
    /**
     * This is assigned in renderUI only after sdkInit returns, and it is read only inside the
     * token callbacks; as with any lateinit property, reading it before assignment throws.
     */
    lateinit var mUIConfig: AuthPageConfig


    override fun renderUI() {
        setTranslucentStatus(this)
        Loading.show(this)
        sdkInit()
        umVerifyHelper.keepAuthPageLandscapeFullScreen(true)
        mUIConfig = BaseUIConfig.init(this, umVerifyHelper)
    }

    private fun sdkInit() {
        mTokenListener = object : UMTokenResultListener {
            override fun onTokenSuccess(s: String) {
                Loading.dismiss()
                Timber.i("onTokenSuccess：${s}")
                umVerifyHelper.hideLoginLoading()
                // A parse failure is caught and printed without quitting the page or finishing, so
                // the activity stays open.
                try {
                    val umTokenRet = UMTokenRet.fromJson(s)
                    // The auth page is configured before getLoginToken is called, so the page
                    // opens with the settings from BaseUIConfig.
                    if ("600024" == umTokenRet.code) {
                        mUIConfig.configAuthPage()
                        //启动授权页
                        umVerifyHelper.getLoginToken(this@UMLoginActivity, 5000)
                    }
                    if ("600001" == umTokenRet.code) {
                    }

                    if ("600002" == umTokenRet.code) {
                        umVerifyHelper.quitLoginPage()
                        mUIConfig.release()
                        RxBus.get().post(EventLoginCancel(-2))
                        finish()
                    }
                    // 获取 token 成功
                    if ("600000" == umTokenRet.code) {
                        // Every path that ends the flow quits the page and releases the config
                        // before posting its event and finishing.
                        umVerifyHelper.quitLoginPage()
                        mUIConfig.release()
                        // Subscribers receive the token string taken from the parsed result.
                        RxBus.get().post(EventLoginSuccess(umTokenRet.token))
                        finish()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onTokenFailed(s: String) {
                Loading.dismiss()
                Log.e("UVerify====", "获取token失败：$s")
                val umTokenRet = UMTokenRet.fromJson(s)
                // Codes 700000 and 700001 both post EventLoginCancel(-1), and every other failure
                // code posts -2; for example, a code of "123" fails both checks and takes the -2
                // branch.
                if (umTokenRet.code == "700000") {
                    umVerifyHelper.quitLoginPage()
                    mUIConfig.release()
                    RxBus.get().post(EventLoginCancel(-1))
                    finish()
                    return
                } else if (umTokenRet.code != "700001") {
                    umVerifyHelper.quitLoginPage()
                    mUIConfig.release()
                    RxBus.get().post(EventLoginCancel(-2))
                    finish()
                    return
                }
                umVerifyHelper.quitLoginPage()
                mUIConfig.release()
                RxBus.get().post(EventLoginCancel(-1))
                finish()
            }

        }
        // getInstance is passed the listener built above, so mTokenListener has to be assigned
        // before this call.
        umVerifyHelper = UMVerifyHelper.getInstance(this, mTokenListener)
        //关闭日志
        umVerifyHelper.setLoggerEnable(false)
        umVerifyHelper.setAuthSDKInfo(AUTH_SDK_INFO)
        umVerifyHelper.checkEnvAvailable(2)

        umVerifyHelper.setActivityResultListener { i, i1, intent ->
            println("i = [${i}], i2 = [${i1}], intent = [${intent}]")
        }

        //设置页面点击事件回调
        umVerifyHelper.setUIClickListener { s, context, jsonObject ->
            println("s = [${s}], context = [${context}], jsonObject = [${jsonObject}]")
            if (s == "700002") {
                try {
                    JSONObject(jsonObject)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * The -1 cancel is posted after the default back handling, which is the same value as the
     * 700000 and 700001 failure paths.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        RxBus.get().post(EventLoginCancel(-1))
    }

    companion object {
        /**
         * The key string passed to setAuthSDKInfo in sdkInit.
         */
        const val AUTH_SDK_INFO = "xtOBH2aikhLi7A/IshaSegg2HWb1AH+bQECPzPhnx6dztWCCgKnW0q+gLIdZ4MTLSLZlWKSA12dZh80JS2EfKso46Oyrq5ojJVK6d20lfNnweZQks5MGtLXpTBir4ZAl6/Q32MU5cx0w/S0sCPsnezl20qbbSEcHFpAZgx5RpE4Iupd29DrfPraXVZ3YbONOzcNgvHdJAXFm9A+1RxSWBHbLzA/6RlY12DQPNRPsRhPLMiuW5FbURdSgAY3Sppaht38tb8tenrMr3AcmY3XLe/1P/BPRRk8Un3G1vEwNy6Ag/esjWAUShf=="
    }
}
