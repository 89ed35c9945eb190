/*
 * Room data access interface for the Category table. Its inserts skip conflicting rows, and it
 * also updates and deletes rows. Its queries load categories alone or joined with their formulas
 * through CategoryWithFormulas.
 */
package com.syterio.mec.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.syterio.mec.api.response.Categories

@Dao
interface CategoryDao {

    /**
     * Returns the new row id; with IGNORE, a conflicting row stays as it is and -1 is returned for
     * it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun add(category: Categories): Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun addAll(category: List<Categories>): List<Long>

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(category: Categories)

    @Delete
    fun delete(category: Categories)

    @Delete
    fun delete(category: List<Categories>)

    @Query("DELETE FROM Category")
    fun deleteAll()

    @Transaction
    @Query("SELECT * FROM Category WHERE category = :value")
    fun getCategory(value: String): Categories

    @Transaction
    @Query("SELECT * FROM Category ORDER BY category")
    fun getCategoryWithFormulas(): LiveData<List<CategoryWithFormulas>>

    @Transaction
    @Query("SELECT * FROM Category WHERE category = :value")
    fun getCategoryWithFormula(value: String): CategoryWithFormulas

    /**
     * The formula table joins only for the category equal to text exactly. Other categories
     * therefore match only by name: with text "pump", a category "Pumps" matches through LIKE.
     */
    @Transaction
    @Query("SELECT DISTINCT(Category.category), Formulas.isFavourite FROM Category LEFT OUTER JOIN Formulas ON Category.category = Formulas.category" +
            " AND Category.category = :text WHERE Formulas.name LIKE '%' || :text || '%' OR Category.category LIKE '%' || :text || '%' OR Formulas.tags " +
            "LIKE '%' || :text || '%' ORDER BY category")
    fun getCategoryWiseFormulasWithSearch(text: String?): List<CategoryWithFormulas>

    /**
     * Every category is returned because there is no WHERE; the favourite test only limits which
     * formula rows join.
     */
    @Transaction
    @Query("SELECT DISTINCT(Category.category), Formulas.isFavourite FROM Category LEFT OUTER JOIN Formulas ON Category.category = Formulas.category " +
            "AND Formulas.isFavourite=1 ORDER BY category")
    fun getCategoryWiseFormulasWithFavourite(): List<CategoryWithFormulas>
}
