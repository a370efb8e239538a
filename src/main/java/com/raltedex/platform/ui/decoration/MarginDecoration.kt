/*
 * Offsets each RecyclerView item by fixed gaps on the left and top only.
 */
package com.raltedex.platform.ui.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts [left] and [top] px before every item. */
class MarginDecoration(private val left: Int = 0, private val top: Int = 0) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // With top = 16, each item sits 16 px below the previous one, and the first sits 16 px
        // below the list's top.
        outRect.left = left
        outRect.top = top
    }
}
