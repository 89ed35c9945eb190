/*
 * Shows categories as expandable parents with their formulas as children, and filters them by a
 * typed query. The unfiltered list stays in mBeforeCategoriesList while mCategoriesList holds what
 * is on screen. getFilter snapshots each category's formulas, performFiltering builds a new list
 * of categories holding only their matching formulas, and publishResults swaps it into
 * mCategoriesList and the base adapter. onBindChildViewHolder indexes mCategoriesList by parent
 * position, so that field has to describe the same list the base adapter is showing.
 */
package com.syterio.mec.dashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import com.syterio.mec.R
import com.syterio.mec.api.response.FormulasItem
import com.syterio.mec.database.CategoryWithFormulas
import com.syterio.mec.expandablerecyclerview.ExpandableRecyclerAdapter

class DashboardFormulaListAdapter(
    context: Context,
    private var mCategoriesList: ArrayList<CategoryWithFormulas>,
    val formulaClickListener: (FormulasItem, CategoryWithFormulas) -> Unit,
    val favouriteClickListener: (FormulasItem, Boolean) -> Unit
)
    : ExpandableRecyclerAdapter<CategoryWithFormulas, FormulasItem, CategoryViewHolder, FormulaItemViewHolder>(mCategoriesList), Filterable {
    private val mInflater: LayoutInflater
    /**
     * Empty only until init points it at the constructor list; filter results later replace
     * mCategoriesList but never this field, so an empty query brings the full list back.
     */
    private var mBeforeCategoriesList: java.util.ArrayList<CategoryWithFormulas> =
        arrayListOf()

    init {
        mBeforeCategoriesList = mCategoriesList
        mInflater = LayoutInflater.from(context)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            // Taken here on the main thread, where favourites are removed from these lists, so the
            // filter thread does not iterate a list while it changes.
            private val source = mBeforeCategoriesList.map { Pair(it, ArrayList(it.formulasList)) }

            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                // Runs on the filter thread: the result goes only into filterResults, and
                // publishResults hands it to mCategoriesList on the main thread, where rows are bound.
                val filterResults = FilterResults()
                // An empty query returns the original list itself, not the snapshot in source, so
                // it reflects any formulas removed after this Filter was created.
                if (charString.isEmpty()) {
                    filterResults.values = mBeforeCategoriesList
                } else {
                    val filteredList =
                        ArrayList<CategoryWithFormulas>()
                    for ((categoriesDetail, formulasList) in source) {

                        //filter
                        val value = formulasList.filter {
                            it.cardName.toLowerCase().contains(charString.toLowerCase())
                        }.toMutableList()
                        // Categories with no matching formula are left out; a match gets a new
                        // CategoryWithFormulas sharing the same categories object but holding only
                        // the matches, so the unfiltered lists are not changed.
                        if (value.isNotEmpty()) {
                            val categoriesItem = CategoryWithFormulas()
                            categoriesItem.categories = categoriesDetail.categories
                            categoriesItem.formulasList = value
                            filteredList.add(categoriesItem)
                        }
                    }
                    filterResults.values = filteredList
                }
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // The field is assigned here, on the main thread, because onBindChildViewHolder
                // indexes mCategoriesList by parent position.
                mCategoriesList = filterResults.values as ArrayList<CategoryWithFormulas>
                setParentList(mCategoriesList, true)
            }
        }
    }


    override fun onBindParentViewHolder(
        parentViewHolder: CategoryViewHolder, parentPosition: Int,
        parent: CategoryWithFormulas
    ) {
          parentViewHolder.bind(parent)
    }

    public override fun onCreateParentViewHolder(
        parentViewGroup: ViewGroup,
        viewType: Int
    ): CategoryViewHolder {
        val view: View =
            mInflater.inflate(R.layout.dashboard_formula_category_adapter, parentViewGroup, false)
        return CategoryViewHolder(view)
    }

    public override fun onCreateChildViewHolder(
        childViewGroup: ViewGroup,
        viewType: Int
    ): FormulaItemViewHolder {
        val view: View =
            mInflater.inflate(R.layout.dashboard_formula_list_adapter, childViewGroup, false)
        return FormulaItemViewHolder(
            view
        )
    }

    override fun onBindChildViewHolder(
        formulaItemViewHolder: FormulaItemViewHolder,
        parentPosition: Int,
        childPosition: Int,
        formulasItem: FormulasItem
    ) {
        println("parent position" + parentPosition + "child position" + childPosition)
        // The Boolean is true only for the last child of the last category: with three categories,
        // the third holding four formulas, only parentPosition 2 with childPosition 3 gets true.
        formulaItemViewHolder.bind (
            formulasItem,
            mCategoriesList[parentPosition],
            mCategoriesList.size - 1 ==  parentPosition &&
                    mCategoriesList[parentPosition].formulasList.size - 1 == childPosition,
            formulaClickListener,
            favouriteClickListener
        )
    }

    fun bindFormulaClick(
        formulaItemViewHolder: FormulaItemViewHolder,
        formulasItem: FormulasItem,
        formulaClickListener: (FormulasItem) -> Unit
    ) {
        formulaItemViewHolder.itemView.setOnClickListener {
            formulaClickListener(formulasItem)
        }
    }

    /**
     * Every parent uses PARENT_NORMAL and every child CHILD_NORMAL; isParentViewType lets the base
     * adapter tell which holder to create, so the two constants must stay distinct.
     */
    override fun getParentViewType(parentPosition: Int): Int {
        return PARENT_NORMAL
    }

    override fun getChildViewType(parentPosition: Int, childPosition: Int): Int {
        return CHILD_NORMAL
    }

    override fun isParentViewType(viewType: Int): Boolean {
        return viewType == PARENT_NORMAL
    }

    companion object {
        private val PARENT_NORMAL = 0
        private val CHILD_NORMAL = 1
    }
}
