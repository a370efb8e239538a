/*
 * Shows a partial-shadow dropdown of sort options as a radio group, preselects the child at pos,
 * and reports each selection change to a PaiCallback as a child index and label.
 */
package com.raltedex.platform.widget

import android.content.Context
import android.widget.RadioButton
import android.widget.RadioGroup
import com.lxj.xpopup.impl.PartShadowPopupView
import com.raltedex.platform.R

class PaiPop(context: Context, var pos: Int?, var callback: PaiCallback)
	: PartShadowPopupView(context) {

	override fun getImplLayoutId(): Int {
		return R.layout.pop_pai
	}

	override fun onCreate() {
		super.onCreate()
		val group = findViewById<RadioGroup>(R.id.rg_report_type)
		var lastChecked: RadioButton? = null
		// pos is a child index, not a view id, and that child must be a RadioButton for the cast
		// to succeed.
		pos?.let {
			(group.getChildAt(it) as RadioButton).run {
				lastChecked = this
				isChecked = true
			}
		}
		group.setOnCheckedChangeListener { _, checkedId ->
			val checkedRadioButton = findViewById<RadioButton>(checkedId)
			// Selecting the already-checked option again clears it and falls back to the default sort
			if (lastChecked?.id == checkedId) {
				group.clearCheck()
				lastChecked = null
				callback.onSuccess(null,"智能排序")
			} else {
				lastChecked = checkedRadioButton
				// Reports the position among the group's children, which is the same indexing that
				// pos uses for preselection.
				val indexOfChild = group.indexOfChild(checkedRadioButton)
				val text = lastChecked?.text.toString()
				callback.onSuccess(indexOfChild,text)
			}

		}
	}

	interface PaiCallback {
		fun onSuccess(sortType: Int?, typeText: String)
	}
}
