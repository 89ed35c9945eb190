/*
 * Room data access interface for the Formulas table. It inserts while ignoring conflicts, updates,
 * deletes, and looks rows up by id, favourite flag or category.
 */
package com.syterio.mec.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.syterio.mec.api.response.FormulasItem

@Dao
interface FormulasDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun add(formula: FormulasItem): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun addAll(formulas: List<FormulasItem>): List<Long>

    /**
     * Room matches the row to change by its primary key.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(formula: FormulasItem)

    @Delete
    fun delete(formula: FormulasItem)

    @Delete
    fun delete(formula: List<FormulasItem>)

    @Transaction
    @Query("SELECT * FROM Formulas WHERE id = :value")
    fun getFormula(value: String?): FormulasItem

    @Transaction
    @Query("SELECT * FROM Formulas")
    fun getFormulas(): List<FormulasItem>

    /**
     * Room binds the Boolean as 1 or 0, so true returns only formulas marked favourite.
     */
    @Transaction
    @Query("SELECT * FROM Formulas WHERE isFavourite = :value")
    fun getFavouriteFormulas(value: Boolean): List<FormulasItem>

    /**
     * Returns every formula whose category column equals the given value.
     */
    @Transaction
    @Query("SELECT * FROM Formulas WHERE category = :book")
    fun getFormulas(book: String?): List<FormulasItem>
}
