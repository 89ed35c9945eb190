/*
 * Room database that holds the category and formula tables. It is reached through one lazily
 * built, process-wide instance, and the rest of the code calls its DAOs.
 */
package com.syterio.mec.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.syterio.mec.MecApplication
import com.syterio.mec.api.response.Categories
import com.syterio.mec.api.response.FormulasItem

@TypeConverters(Converters::class)
@Database(
    entities = [Categories::class, FormulasItem::class],
    version = 1,
    exportSchema = false
)
abstract class MecDatabase : RoomDatabase() {

    abstract fun categoryDao(): CategoryDao
    abstract fun formulasDao(): FormulasDao

    companion object {
        @Volatile
        private var INSTANCE: MecDatabase? = null

        val instance: MecDatabase
            get() = INSTANCE
                    ?: synchronized(this) {
                        // Reading again inside the lock means two threads that race on first
                        // access build only one database.
                        INSTANCE
                                ?: buildDatabase().also {
                                    INSTANCE = it
                                }
                    }

        /**
         * When no database file exists, Room copies it from the bundled asset. A version change
         * with no migration drops the tables, and queries may run on the main thread.
         */
        private fun buildDatabase(): MecDatabase {
            return Room.databaseBuilder(
                MecApplication.getInstance().applicationContext,
                MecDatabase::class.java, "Mec.db"
            )
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .createFromAsset("databases/formulas.db")
                .build()
        }
    }
}
