/*
 * Shows a prompt whose body text comes from the "permissionContent" argument stored by
 * newInstance. onCreateDialog inflates the data-bound layout and wires two buttons. Close runs the
 * fail callback and the open button runs the success callback, and each then dismisses. Callbacks
 * sit only in fields set through setSuccessCallback and setFailCallBack, so they are not part of
 * the saved arguments.
 */
package com.raltedex.platform.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.raltedex.platform.R
import com.raltedex.platform.databinding.DialogOpenPermissionBinding
import com.raltedex.platform.utils.setSingleClickListener

class TipOpenPermissionsDialog : DialogFragment() {
    private lateinit var binding: DialogOpenPermissionBinding
    /**
     * This is never set to true here, so back presses and outside taps cannot close the dialog.
     */
    private var cancelable = false
    private val permissionContent: String by lazy {
        // This is read lazily at first use. requireArguments throws if the fragment was not built
        // through newInstance.
        requireArguments().getString("permissionContent")!!
    }
    private var callback: (() -> Unit)? = null
    private var failCallback: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // This layout is replaced below by the binding root, which is the view actually shown.
        dialog.setContentView(R.layout.dialog_open_permission)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        // Returning true consumes every key, including back, while cancelable is false.
        dialog.setOnKeyListener { _: DialogInterface?, _: Int, _: KeyEvent? -> !cancelable }
        val inflater = LayoutInflater.from(context)
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.dialog_open_permission,
            null,
            false
        )
        dialog.setContentView(binding.getRoot())

        binding.tvContent.text = permissionContent

        try {
            binding.btnClose.setSingleClickListener {
                failCallback?.invoke()
                dismiss()
            }

            binding.openNotification.setSingleClickListener{
                callback?.invoke()
                dismiss()
            }


        } catch (e: Exception) {
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // By onStart the dialog and its window exist. The transparent background lets only the
        // layout's own shape show.
        dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {

        /**
         * If no text is given, an empty string is stored, so the lazy read never finds the key
         * missing.
         */
        fun newInstance(permissionContent: String = ""): TipOpenPermissionsDialog {
            val result = Bundle()
            val dialog = TipOpenPermissionsDialog()
            result.putString("permissionContent", permissionContent)
            dialog.arguments = result
            return dialog
        }
    }

    fun setSuccessCallback(callback: () -> Unit){
        this.callback = callback
    }

    fun setFailCallBack(callback: () -> Unit){
        failCallback = callback
    }
}
