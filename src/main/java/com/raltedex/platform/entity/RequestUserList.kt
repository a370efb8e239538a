package com.raltedex.platform.entity

/**
 * The technician search; a null field is left out of the JSON and does not filter.
 */
data class RequestUserList(
    var latitude: Double? = null,
    var longitude: Double? = null,
    var city_id: String? = null,
    var sort_type: Int? = null,
    var date_key: Int? = null,
    var age_min: Int? = null,
    var age_max: Int? = null,
    var distance_max: Int? = null,
    var gender: Int? = null,
    var has_coupon: Int? = null,
    var has_free_travel: Int? = null,
    var time_block: String? = null
)
