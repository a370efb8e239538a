/*
 * Handles the token callbacks of the phone-number login SDK. Each callback first dismisses the
 * loading dialog, then parses the JSON result and acts on its code. On success, one code opens the
 * auth page and requests a login token. Other codes close the page, release the UI config and post
 * a login event on RxBus. Every failure closes the page and releases the config, and all failure
 * codes except 700000 also post a cancel event.
 */
package com.raltedex.platform.ui.web

import android.util.Log
import com.hwangjr.rxbus.RxBus
import com.raltedex.platform.entity.event.EventLoginCancel
import com.raltedex.platform.entity.event.EventLoginSuccess
import com.raltedex.platform.ui.dialog.Loading
import com.umeng.umverify.listener.UMTokenResultListener
import com.umeng.umverify.model.UMTokenRet
import timber.log.Timber

/**
 * SDK 初始化后获取 token 的监听器，用于处理本机号码校验登录流程中的回调事件。
 *
 * 当 SDK 初始化完成后，会通过此监听器返回 token 相关信息（成功、失败或取消）。
 *
 * 构造函数：
 * - [script] JS 脚本对象，用于操作 SDK 和发送事件。
 * - [activity] 关联的 Activity，用于 UI 交互。
 *
 * 方法：
 * - onTokenSuccess：token 获取成功时的回调。
 * - onTokenFailed：token 获取失败时的回调。
 */
class SdkInitTokenListener(
  private val script: ConsumerWebActivity.WebJavaScript,
  private val activity: ConsumerWebActivity
) : UMTokenResultListener {
  /**
   * token 获取成功回调。
   *
   * 关闭 loading 后，按状态码拉起授权页，或退出授权页并发送登录事件。
   */
  override fun onTokenSuccess(s: String) {
    Loading.dismiss()
    Timber.i("onTokenSuccess：$s")
    script.umVerifyHelper.hideLoginLoading()
    // A malformed result string is only printed, and no event is posted.
    try {
      val ret = UMTokenRet.fromJson(s)
      if ("600024" == ret.code) {
        //获取认证 token
        script.mUIConfig.configAuthPage()
        script.umVerifyHelper.getLoginToken(activity, 5000)
      }
      if ("600001" == ret.code) {
        // 无需处理
      }
      if ("600002" == ret.code) {
        // 退出授权页并通知登录取消
        script.umVerifyHelper.quitLoginPage()
        script.mUIConfig.release()
        RxBus.get().post(EventLoginCancel(-2))
      }
      // The codes are checked with separate ifs, but a single result can match at most one of
      // them.
      if ("600000" == ret.code) {
        // 退出授权页并发送登录成功事件
        script.umVerifyHelper.quitLoginPage()
        script.mUIConfig.release()
        RxBus.get().post(EventLoginSuccess(ret.token))
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * token 获取失败回调。
   *
   * 当获取 token 失败时的回调，根据错误码执行不同操作。
   */
  override fun onTokenFailed(s: String) {
    Loading.dismiss()
    Log.e("UVerify====", "获取token失败：$s")
    val ret = UMTokenRet.fromJson(s)
    // 700000 closes the page without any event. 700001 posts a cancel with -1, and every other
    // code posts a cancel with -2, the same value 600002 uses.
    if (ret.code == "700000") {
      script.umVerifyHelper.quitLoginPage()
      script.mUIConfig.release()
    } else if (ret.code == "700001"
    ) {
      // 退出授权页并通知登录取消
      script.umVerifyHelper.quitLoginPage()
      script.mUIConfig.release()
      RxBus.get().post(EventLoginCancel(-1))
    } else {
      script.umVerifyHelper.quitLoginPage()
      script.mUIConfig.release()
      RxBus.get().post(EventLoginCancel(-2))
    }
  }
}
