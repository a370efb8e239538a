/*
 * User address record; as a data class it compares the lat_lng array by reference, not by
 * contents.
 */
package com.raltedex.platform.entity

data class AddressEntity(
    val city_id: Int,
    val city_name: String,
    val detail: String,
    val district: String,
    val gender: Int,
    val id: Int,
    var lat_lng: DoubleArray,
    val location_name: String,
    val phone: String,
    val street: String,
    val user_name: String,
    val user_id: Int
)
