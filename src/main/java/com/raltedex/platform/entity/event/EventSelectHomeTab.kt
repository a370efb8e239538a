/*
 * Event payload carrying the index of the home tab to select.
 */
package com.raltedex.platform.entity.event

data class EventSelectHomeTab(val tabIndex:Int)
