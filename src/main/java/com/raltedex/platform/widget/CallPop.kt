/*
 * Shows a fixed-size centered popup that prefills the stored user's phone number, lets the user
 * edit it, and passes the edited text to a CallingCallback when the call button is tapped.
 */
package com.raltedex.platform.widget

import android.annotation.SuppressLint
import android.content.Context
import androidx.databinding.DataBindingUtil
import com.lxj.xpopup.core.CenterPopupView
import com.raltedex.platform.R
import com.raltedex.platform.databinding.PopCallBinding
import com.raltedex.platform.entity.UserEntity
import com.raltedex.platform.utils.UIUtils
import com.raltedex.platform.utils.setSingleClickListener

@SuppressLint("ViewConstructor")
class CallPop(context: Context, var callback: CallingCallback) : CenterPopupView(context) {

	override fun getImplLayoutId(): Int {
		return R.layout.pop_call
	}

	override fun getPopupWidth(): Int {
		return UIUtils.dp2px(context, 285f)
	}

	override fun getPopupHeight(): Int {
		return UIUtils.dp2px(context, 270f)
	}

	override fun onCreate() {
		super.onCreate()
		// Binds to the content view inflated from getImplLayoutId, so the click handlers below
		// work on that layout's views.
		val binding = DataBindingUtil.bind<PopCallBinding>(contentView)!!
		binding.ivClose.setSingleClickListener {
			dismiss()
		}
		binding.etPhoneNum.setText(UserEntity.instance.phone_number)
		binding.tvEditPhone.setSingleClickListener {
			binding.etPhoneNum.apply {
				requestFocus()
				setSelection(text.length)
			}
			UIUtils.showKeyBoard(context, binding.etPhoneNum)
		}
		binding.tvCall.apply {
			setSingleClickListener {
				// Passes the field text as entered, without validation; the popup is not dismissed
				// here.
				callback.onCall(binding.etPhoneNum.text.toString())
			}
		}
	}

	interface CallingCallback {

		fun onCall(phoneNum: String)
	}
}
