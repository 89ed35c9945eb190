/*
 * Room relation result that pairs one category row with the formulas whose category column matches
 * it. It also serves as an expandable-list parent whose children are those formulas.
 */
package com.syterio.mec.database

import androidx.room.Embedded
import androidx.room.Relation

import com.syterio.mec.api.response.Categories
import com.syterio.mec.api.response.FormulasItem
import com.syterio.mec.expandablerecyclerview.model.Parent

class CategoryWithFormulas : Parent<FormulasItem> {

    @Embedded
    lateinit var categories: Categories

    @Relation(parentColumn = "category", entityColumn = "category")
    lateinit var formulasList: List<FormulasItem>

    override fun getChildList(): MutableList<FormulasItem> {
        return formulasList as MutableList<FormulasItem>
    }

    override fun isInitiallyExpanded(): Boolean {
        return true
    }

    /**
     * Returns a new list of the favourite formulas in loaded order, or an empty list when none are
     * marked.
     */
    fun getFavouriteList(): MutableList<FormulasItem> {
        val list = mutableListOf<FormulasItem>()

        for (item in formulasList) {

            if (item.isFavourite) {
                list.add(item)
            }
        }
        return list
    }
}
