/*
 * Shows a partial-shadow filter popup for distance, age range and gender, seeded from the
 * constructor values and reporting the chosen filters through ShaiCallback. onCreate finds the
 * widgets and copies the initial values into local tmp variables. Each control's listener then
 * overwrites those variables and updates its label. Nothing reaches the callback until submit,
 * which sends the tmp values, or reset, which sends all nulls; both then dismiss the popup. The
 * constructor properties themselves are never written back.
 */
package com.raltedex.platform.widget

import android.content.Context
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.google.android.material.slider.RangeSlider
import com.lxj.xpopup.impl.PartShadowPopupView
import com.raltedex.platform.R
import com.raltedex.platform.utils.DateUtils
import com.raltedex.platform.utils.setSingleClickListener

class ShaiPop(context: Context,
              var distance: Int?,
              var minAge: Int?,
              var maxAge: Int?,
              var gender: Int?,
              var callback: ShaiCallback) : PartShadowPopupView(context) {

    /**
     * Receives the popup's result; any argument is null when that filter was left unset or cleared
     * by reset.
     */
    interface ShaiCallback {
        fun onSuccess(distanceMax: Int?, min_age: Int?, max_age: Int?,gender_want: Int?)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.pop_shai
    }


    override fun onCreate() {
        super.onCreate()
        val rg_sort_gender = findViewById<RadioGroup>(R.id.rg_sort_gender)
        val rb_man_tech = findViewById<RadioButton>(R.id.rb_man_tech)
        val rb_feman_tech = findViewById<RadioButton>(R.id.rb_feman_tech)
        val rb_all_tech = findViewById<RadioButton>(R.id.rb_all_tech)
        val rsl_age = findViewById<RangeSlider>(R.id.rsl_age)
        val skb_distance = findViewById<AppCompatSeekBar>(R.id.skb_distance)
        val rb90 = findViewById<TextView>(R.id.rb_90)
        val rb95 = findViewById<TextView>(R.id.rb_95)
        val rb00 = findViewById<TextView>(R.id.rb_00)

        val tvAge = findViewById<TextView>(R.id.tv_age)
        val tvDistance = findViewById<TextView>(R.id.tv_distance)

        val tvReset = findViewById<TextView>(R.id.tv_reset_shai)
        val tvSubmit = findViewById<TextView>(R.id.tv_submit_shai)

        val currentYear = DateUtils.getCurrentYear()

        // Working copies edited by the listeners below; they stay local to onCreate and only leave
        // through the submit callback.
        var tmpDistance:Int? = null
        var tmpMinAge:Int? = null
        var tmpMaxAge:Int? = null
        var tmpGender:Int? = null

        // Seekbar progress is the distance in km, so a distance of 30 puts the thumb at 30 and the
        // label reads 30km.
        distance?.let {
            skb_distance.progress = it
            tmpDistance  = it
            tvDistance.text = "${it}km"
        }
        if (minAge != null || maxAge != null) {
            rsl_age.setValues(minAge?.toFloat(), maxAge?.toFloat())
            tmpMinAge = minAge!!
            tmpMaxAge = maxAge!!
            tvAge.text = "${minAge}-${maxAge}"
        }

        gender?.let {
            tmpGender = it
        }

        // Gender 1 checks the man button, any other non-null value such as 2 checks the female
        // one, and null checks the all button.
        tmpGender?.let {
            when (it) {
                1 -> rg_sort_gender.check(R.id.rb_man_tech)
                else -> rg_sort_gender.check(R.id.rb_feman_tech)
            }
        }?: run {
            rg_sort_gender.check(R.id.rb_all_tech)
        }

        // Maps the checked button back to the codes used on entry: man is 1, female is 2, and all
        // is null.
        rg_sort_gender.setOnCheckedChangeListener { group, checkedId ->
            tmpGender = when (checkedId) {
                R.id.rb_man_tech -> 1
                R.id.rb_feman_tech -> 2
                else -> null
            }
        }
        // Birth years 1990 to 1995 become ages currentYear-1995 to currentYear-1990, so the lower
        // age comes from the later birth year.
        rb90.setSingleClickListener {
            rsl_age.setValues((currentYear - 1995).toFloat(), (currentYear - 1990).toFloat())
            tmpMinAge = (currentYear - 1995)
            tmpMaxAge = (currentYear - 1990)
            tvAge.text = "${currentYear - 1995}-${currentYear - 1990}"
        }

        rb95.setSingleClickListener {
            rsl_age.setValues((currentYear - 2000).toFloat(), (currentYear - 1995).toFloat())
            tmpMinAge = (currentYear - 2000)
            tmpMaxAge = (currentYear - 1995)
            tvAge.text = "${currentYear - 2000}-${currentYear - 1995}"
        }

        rb00.setSingleClickListener {
            // The minimum is fixed at 18 rather than derived from a birth year.
            rsl_age.setValues(18F, (currentYear - 2000).toFloat())
            tmpMinAge = (18)
            tmpMaxAge = (currentYear - 2000)
            tvAge.text = "18-${currentYear - 2000}"
        }

        // Reads both thumbs from slider.values, with index 0 as the minimum and index 1 as the
        // maximum, and truncates each float with toInt.
        rsl_age.addOnChangeListener { slider, value, fromUser ->
            val values = slider.values
            tvAge.text = "${values[0].toInt()}-${values[1].toInt()}"
            tmpMinAge = values[0].toInt()
            tmpMaxAge = values[1].toInt()
        }

        skb_distance.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs on every progress change, not just on release, so the label follows the thumb
            // while dragging.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                tvDistance.text = "${progress}km"
                tmpDistance = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        tvReset.setSingleClickListener {
            // Ignores the tmp values and sends all nulls, clearing every filter.
            callback.onSuccess(null, null, null,null)
            dismiss()
        }
        tvSubmit.setSingleClickListener {
            // Distance stays null here unless it was passed in or the seekbar was moved.
            callback.onSuccess(tmpDistance, tmpMinAge, tmpMaxAge,tmpGender)
            dismiss()
        }
    }
}
