package com.syterio.mec.dashboard

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.syterio.mec.R
import com.syterio.mec.api.response.FormulasItem
import com.syterio.mec.category.CategoryWiseListActivity
import com.syterio.mec.database.CategoryWithFormulas
import com.syterio.mec.database.MecDatabase
import com.syterio.mec.utils.ViewUtils
import kotlinx.android.synthetic.main.activity_dashboard.*

// Listeners and helpers DashboardActivity hands to its views and adapters. The favourite stars
// save the toggled flag themselves (FormulaItemViewHolder), so these only pass the taps on.

fun drawerToggleListener(activity: DashboardActivity, drawerLayout: DrawerLayout): ActionBarDrawerToggle {
    // The drawer is opened by imgHamburger; the toggle only follows its state.
    return ActionBarDrawerToggle(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close)
}

fun sideMenuItemCallback(activity: DashboardActivity): (String) -> Unit =
    { activity.sideMenuItemClicked(it) }

fun Context.searchItemDecoration(): RecyclerView.ItemDecoration =
    DividerItemDecoration(this, DividerItemDecoration.VERTICAL)

fun categoryItemCallback(activity: DashboardActivity): (ArrayList<FormulasItem>) -> Unit =
    { activity.categoryItemClicked(it) }

fun favouriteFormulaCallback(activity: DashboardActivity): (FormulasItem, CategoryWithFormulas) -> Unit =
    { formula, category -> activity.formulaItemClicked(formula, category) }

fun favouriteFormulaRemoveCallback(activity: DashboardActivity): (FormulasItem, Boolean) -> Unit =
    { formula, isFavouriteRemoved -> activity.favouriteIconClicked(formula, isFavouriteRemoved) }

/**
 * The list screens share the same two handlers as the favourite cards.
 */
fun favouriteListFormulaCallback(activity: DashboardActivity) = favouriteFormulaCallback(activity)

fun favouriteListRemoveCallback(activity: DashboardActivity) = favouriteFormulaRemoveCallback(activity)

fun categoryListFormulaCallback(activity: DashboardActivity) = favouriteFormulaCallback(activity)

fun categoryListRemoveCallback(activity: DashboardActivity) = favouriteFormulaRemoveCallback(activity)

fun searchScrollListener(activity: DashboardActivity): RecyclerView.OnScrollListener =
    object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // The keyboard goes away as soon as the user starts dragging the search results.
                ViewUtils.removeKeyBoard(activity, activity.searchText)
            }
        }
    }

fun searchTextCallback(activity: DashboardActivity): (String) -> Unit = { text ->
    activity.imgClose.visibility = if (text.isEmpty()) GONE else VISIBLE
    // The text can change (e.g. restored state) before any list adapter has been made.
    if (activity.recyclerViewForSearch.adapter != null) {
        // The filter receives every text change, including the empty string, which shows the whole
        // list.
        activity.dashboardFormulaListAdapter.filter.filter(text)
    }
}

fun afterTextChangedWatcher(afterTextChanged: (String) -> Unit): TextWatcher = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        afterTextChanged(s.toString())
    }
}

/**
 * Opens the formula's category with that formula expanded.
 */
fun formulaItemSelected(activity: DashboardActivity, formulas: ArrayList<FormulasItem>?, selectedFormula: FormulasItem) {
    // With no list to show, nothing opens.
    if (formulas == null) return
    val intent = Intent(activity, CategoryWiseListActivity::class.java)
    // These extra keys must match the ones the opened activity reads. Here the selected formula is
    // added, unlike categoryItemSelected.
    intent.putParcelableArrayListExtra("selectedList", formulas)
    intent.putExtra("selectedItem", selectedFormula)
    // Started for a result, so the return can reload favourites changed there.
    activity.startActivityForResult(intent, activity.ADD_TASK_REQUEST)
}

fun categoryItemSelected(activity: DashboardActivity, selectedList: ArrayList<FormulasItem>) {
    val intent = Intent(activity, CategoryWiseListActivity::class.java)
    intent.putParcelableArrayListExtra("selectedList", selectedList)
    activity.startActivityForResult(intent, activity.ADD_TASK_REQUEST)
}

/**
 * Back from the cards: favourites may have changed there, so the formulas are read again.
 */
fun activityResultSelected(activity: DashboardActivity) {
    val formulasDao = MecDatabase.instance.formulasDao()
    for (category in activity.categoryWiseList) {
        // Each category's formula list is replaced by a fresh read, keyed by its category_name.
        category.formulasList = formulasDao.getFormulas(category.categories.category_name)
    }
    refreshLists(activity)
    // Favourites mode with no favourite left goes back to the grid.
    if (activity.categoryWiseFavouriteList.isEmpty() &&
        activity.imgFavourite.drawable.constantState == activity.getDrawable(R.drawable.selected_star)?.constantState
    ) {
        // performClick runs the same handler as a tap, so leaving favourites mode follows the
        // usual path.
        activity.imgFavourite.performClick()
    }
}

fun formulasCallback(activity: DashboardActivity): (List<CategoryWithFormulas>?, String?) -> Unit =
    { list, error ->
        activity.hideProgress()
        if (list != null) {
            // The list is replaced in place rather than reassigned, so whatever holds
            // categoryWiseList sees the new data.
            activity.categoryWiseList.clear()
            activity.categoryWiseList.addAll(list)
            refreshLists(activity)
        } else if (error != null) {
            activity.showAlertDialog(error)
        }
    }

/**
 * Shows categoryWiseList again in the grid, the favourites list and, when one is set, the
 * formula list (filtered again by the search text; an empty text shows it all).
 */
private fun refreshLists(activity: DashboardActivity) {
    activity.dashboardAdapter.notifyDataSetChanged()
    activity.updateFavouriteList()
    // Same guard as in searchTextCallback: no formula list has been made yet.
    if (activity.recyclerViewForSearch.adapter != null) {
        activity.dashboardFormulaListAdapter.filter.filter(activity.searchText.text)
    }
}
