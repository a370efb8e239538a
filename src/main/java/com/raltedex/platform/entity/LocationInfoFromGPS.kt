/*
 * A location report that ConsumerWebActivity hands to the page as JSON through onLocation.
 */
package com.raltedex.platform.entity

data class LocationInfoFromGPS(
    val coords: CoordsEntity,
    val provider: String,
    val accuracy: Float,
    val time: Long,
    val success: Boolean,
    val code: Int
)
