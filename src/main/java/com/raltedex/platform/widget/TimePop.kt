/*
 * A partial-shadow popup that lets the user pick one of three dates and one time slot, then
 * reports the choice through TimeCallback. onCreate labels the three radio buttons from DateUtils,
 * loads the slot list into a TimeAdapter, restores currentDateKey and currentTimeBlock as the
 * starting selection, and wires the submit and reset buttons. The local selectedPosition is shared
 * by the row click listener and the restore step. Both buttons call the callback and then dismiss.
 */
package com.raltedex.platform.widget

import android.content.Context
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.impl.PartShadowPopupView
import com.raltedex.platform.R
import com.raltedex.platform.ui.adapter.TimeAdapter
import com.raltedex.platform.utils.DateUtils
import com.raltedex.platform.utils.setSingleClickListener

class TimePop(context: Context,
              var currentDateKey: Int?,
              var currentTimeBlock: String?,
              var callback: TimeCallback
) : PartShadowPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        val rgSortDate = findViewById<RadioGroup>(R.id.rg_sort_date)
        val rbToday = findViewById<RadioButton>(R.id.rb_today)
        val rbTomorrow = findViewById<RadioButton>(R.id.rb_tomorrow)
        val rbAfterTomorrow = findViewById<RadioButton>(R.id.rb_after_tomorrow)

        val today = DateUtils.getFormattedDates()
        val todayNum = DateUtils.getSimpleFormattedDatesAsInt()

        rbToday.text = today[0]
        rbTomorrow.text = today[1]
        rbAfterTomorrow.text = today[2]

        // Index of the highlighted row, where -1 means none.
        var selectedPosition: Int? = -1

        val timeAdapter = TimeAdapter()
        val rvTime = findViewById<RecyclerView>(R.id.rv_time)
        rvTime.adapter = timeAdapter

        // The previous row is cleared before the tapped one is marked. For example, tapping row 3
        // after row 1 unselects 1 and selects 3.
        timeAdapter.setOnItemClickListener { _, _, position ->
            selectedPosition?.let {
                if (it != -1) {
                    timeAdapter.data[it].isSelected = false
                    timeAdapter.notifyItemChanged(it)
                }
            }
            timeAdapter.data[position].isSelected = true
            timeAdapter.notifyItemChanged(position)
            selectedPosition = position
        }

        timeAdapter.setNewInstance(DateUtils.generateTimeBeanList())
        // Each date change loads a new list from generateTimeBeanList, which replaces the current
        // slot highlight.
        rgSortDate.setOnCheckedChangeListener { _, _ ->
            timeAdapter.setNewInstance(DateUtils.generateTimeBeanList())
        }

        val tvResetTime = findViewById<CornerTextView>(R.id.tv_reset_time)
        val tvSubmitTime = findViewById<CornerTextView>(R.id.tv_submit_time)

        currentDateKey?.let {
            // indexOf gives -1 for a key that is not among the three dates, so such a key falls to
            // else and checks the third button. The check can fire the reload listener, which is
            // why the date is restored before the slot.
            when(todayNum.indexOf(it)) {
                0 -> rgSortDate.check(R.id.rb_today)
                1 -> rgSortDate.check(R.id.rb_tomorrow)
                else -> rgSortDate.check(R.id.rb_after_tomorrow)
            }
        }

        // Finds the first row the new list marks as selected, so that it can be redrawn after
        // every row is cleared.
        var index = -1
        run loop@{
            timeAdapter.data.forEachIndexed { i, timeBean ->
                if (timeBean.isSelected) {
                    index = i
                    return@loop
                }
            }
        }

        val oldIndex = index

        timeAdapter.data.forEach {
            it.isSelected = false
        }

        // A null or unmatched currentTimeBlock leaves index at -1, so no row is selected.
        index = -1
        run loop@{
            timeAdapter.data.forEachIndexed { i, timeBean ->
                if (timeBean.timeStr == currentTimeBlock) {
                    index = i
                    return@loop
                }
            }
        }

        val newIndex = index

        if (newIndex != -1) {
            timeAdapter.data[index].isSelected = true
            selectedPosition = index
        }

        // Only the rows whose state changed are redrawn.
        if (oldIndex != -1) {
            timeAdapter.notifyItemChanged(oldIndex)
        }

        if (newIndex != -1) {
            timeAdapter.notifyItemChanged(newIndex)
        }

        tvSubmitTime.setSingleClickListener {
            // A checkedRadioButtonId of -1 means no date is checked, which yields null.
            val dateNum = when(rgSortDate.checkedRadioButtonId) {
                -1 -> null
                else -> {
                    when(rgSortDate.checkedRadioButtonId) {
                        R.id.rb_today -> todayNum[0]
                        R.id.rb_tomorrow -> todayNum[1]
                        R.id.rb_after_tomorrow -> todayNum[2]
                        else -> null
                    }
                }
            }

            var timeBlock: String? = null

            // If several rows are selected, the last one wins. If none is selected, the time block
            // stays null.
            timeAdapter.data.forEach {
                if (it.isSelected) {
                    timeBlock = it.timeStr
                }
            }

            callback.onSuccess(dateNum, timeBlock)
            dismiss()
        }

        tvResetTime.setSingleClickListener {
            // Reset reports null for both the date and the time block.
            callback.onSuccess(null, null)
            dismiss()
        }

    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_time
    }

    /**
     * Receives the chosen date key and time string, and either can be null.
     */
    interface TimeCallback {
        fun onSuccess(dateKey: Int?, timeBlock: String?)
    }
}
