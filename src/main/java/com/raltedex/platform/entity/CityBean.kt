/*
 * A row of Room's city table, keyed by id, with the code that CityBeanDao looks rows up by.
 */
package com.raltedex.platform.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "city")
data class CityBean(@PrimaryKey val id: Int, val name: String, val code: String)
