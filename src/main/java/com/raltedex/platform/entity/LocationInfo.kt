/*
 * A position whose aoiName and cityCode are set later; being outside the constructor, those two
 * are left out of equals and hashCode.
 */
package com.raltedex.platform.entity

data class LocationInfo(val longitude: Double, val latitude: Double) {
    var aoiName: String? = null
    var cityCode: String? = null
}
