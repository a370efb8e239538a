package com.raltedex.platform.viewmodel

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModel
import com.raltedex.platform.constants.Constants
import com.raltedex.platform.ui.web.ConsumerWebActivity
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class LoginViewModel : ViewModel() {
    /** Shows the consent dialog and suspends until the user agrees (true) or declines (false). */
    suspend fun checkProtocol(activity: Activity): Boolean = suspendCancellableCoroutine { cont ->
        val message = SpannableStringBuilder("欢迎使用！请您仔细阅读")
            .append("《用户协议》", link(activity, Constants.layUrl), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append("与")
            .append("《隐私政策》", link(activity, Constants.privacyUrl), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append("，点击“同意”即表示您已阅读并同意以上条款。")
        val dialog = AlertDialog.Builder(activity)
            .setTitle("用户协议与隐私政策")
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ -> cont.resume(true) }
            .setNegativeButton("不同意") { _, _ -> cont.resume(false) }
            .show()
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
        cont.invokeOnCancellation { dialog.dismiss() }
    }

    private fun link(activity: Activity, url: String) = object : ClickableSpan() {
        override fun onClick(widget: View) {
            ConsumerWebActivity.openUrl(activity, url)
        }
    }
}
