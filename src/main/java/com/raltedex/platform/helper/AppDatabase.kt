/*
 * Room database holding the CityBean table, exposed through getDatabase as a process-wide
 * singleton that is built on first use.
 */
package com.raltedex.platform.helper

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.raltedex.platform.entity.CityBean
import com.raltedex.platform.entity.CityBeanDao

@Database(entities = [CityBean::class],version = 1,exportSchema = false)
abstract class AppDatabase :RoomDatabase(){
    abstract fun cityDao():CityBeanDao
    companion object{
        @Volatile
        private var instance:AppDatabase?=null
        fun getDatabase(context: Context):AppDatabase{
            // Double-checked locking: the unsynchronized read is the fast path, and the second
            // check inside the lock stops two threads from building two instances.
            return instance ?: synchronized(this){
                // Using the application context keeps the singleton from holding an Activity.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "word_database"
                ).fallbackToDestructiveMigration() // 允许破坏性迁移（可选）
                    .build()
                    .also { instance = it }
            }
        }
    }
}
