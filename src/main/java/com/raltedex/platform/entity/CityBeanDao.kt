/*
 * Room queries on the city table. insertAll uses the default conflict strategy, so an id already
 * stored aborts it, and findByCode gives null when no row matches.
 */
package com.raltedex.platform.entity

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface CityBeanDao {
    @Insert
    fun insertAll(cities: List<CityBean>)

    @Query("SELECT * FROM city WHERE code = :code")
    fun findByCode(code: String): CityBean?
}
