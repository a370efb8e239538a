/*
 * Opens a screen for one user: startActivity packs the id into a Bundle under "user_id", and
 * renderUI reads it back into user_id.
 */
package com.raltedex.platform.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.raltedex.platform.R
import com.raltedex.platform.databinding.ActivityTechHomeBinding
import com.raltedex.platform.parent.ParentActivity

class TechHomeActivity :
    ParentActivity<ActivityTechHomeBinding>(R.layout.activity_tech_home, "技师详情") {
    lateinit var user_id: String
    override fun renderUI() {
        // Both !! operators make a launch without the "user_id" extra crash here, so start this
        // screen through startActivity.
        user_id = intent!!.getStringExtra("user_id")!!
    }

    companion object {
        fun startActivity(context: Context, user_id: String) {

            val bundle = Bundle()
            bundle.putString("user_id", user_id)
            val intent = Intent(context, TechHomeActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
