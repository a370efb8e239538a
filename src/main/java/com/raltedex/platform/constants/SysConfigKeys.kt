/*
 * Key names used to look up system configuration values.
 */
package com.raltedex.platform.constants

object SysConfigKeys {
    const val MAN_JOBS = "MAN_JOBS"
    const val WOMEN_JOBS = "WOMEN_JOBS"
    const val hotCities = "HOT_CITY"
    const val wxAppId = "WX_APP_ID"
}
