/*
 * A time label and whether it is selected; isSelected is a var, so the same object can be toggled
 * in place.
 */
package com.raltedex.platform.entity

data class TimeBean(val timeStr: String, var isSelected: Boolean = false)
