/*
 * Longitude and latitude of a fix, nested as coords in LocationInfoFromGPS.
 */
package com.raltedex.platform.entity

data class CoordsEntity(val longitude: Double, val latitude: Double)
