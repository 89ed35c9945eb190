/*
 * Shows the formula cards passed in by intent as an expandable card stack, with a favourites-only
 * toggle and a debounced text search. The shown list lives in filteredFormulaList, which points
 * either at formulaList or at favouriteFormulaList depending on the star icon, so the star's
 * drawable is the mode flag. Search text goes through an RxTextView debounce into getFilter, whose
 * Filter narrows a snapshot of that list and hands the result to the adapter. Favourite taps from
 * the adapter arrive in favouriteIconClicked, which removes cards in favourites mode and may leave
 * that mode. The Rx subscription and activityScope are released in onDestroy.
 */
package com.syterio.mec.category

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jakewharton.rxbinding2.widget.RxTextView
import com.syterio.mec.R
import com.syterio.mec.api.response.FormulasItem
import com.syterio.mec.base.BaseActivity
import com.syterio.mec.cardstack.AllMoveDownAnimatorAdapter
import com.syterio.mec.utils.FavouriteDialog
import com.syterio.mec.utils.InternetDialog
import com.syterio.mec.utils.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_category_wise_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CategoryWiseListActivity : BaseActivity(), Filterable,
    InternetDialog.OnDialogFragmentClickListener {

    /**
     * Full list from the "selectedList" extra; it must hold at least one item, because initUI
     * reads its first element for the title.
     */
    private lateinit var formulaList: ArrayList<FormulasItem>
    /**
     * The list the adapter currently shows; it is assigned by reference, so it is the same object
     * as formulaList or favouriteFormulaList, not a copy.
     */
    var filteredFormulaList = ArrayList<FormulasItem>()
    lateinit var categoryWiseListAdapter: CategoryWiseListAdapter
    private lateinit var disposable: Disposable
    /**
     * Rebuilt from formulaList each time favourites-only mode is entered.
     */
    private var favouriteFormulaList = arrayListOf<FormulasItem>()
    /**
     * Card to open on start; null when the caller passed no "selectedItem".
     */
    private var formulasItem: FormulasItem? = null
    // The delayed UI work of this screen and its cards, cancelled in onDestroy
    val activityScope = CoroutineScope(Dispatchers.Main)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_wise_list)
        // The !! makes a missing "selectedList" extra throw instead of continuing with no data.
        formulaList = intent.getParcelableArrayListExtra("selectedList")!!
        formulasItem = intent.getParcelableExtra("selectedItem")

        showProgress(getString(R.string.loading))
        if (formulasItem != null) {
            // The screen stays blocked until the coroutine below has expanded the selected card.
            blockTheScreen()
        }
        filteredFormulaList = formulaList
        initUI()
        stackViewMain.setItemExpendListener { }
        stackViewMain.setOnScrollListener { isScrollDown ->
            if (isScrollDown) {
                ViewUtils.removeKeyBoard(this, searchText)
            }
        }


        val animatorAdapter = AllMoveDownAnimatorAdapter(stackViewMain)
        stackViewMain.animatorAdapter = animatorAdapter



        categoryWiseListAdapter =
            CategoryWiseListAdapter(this) { selectedFormula, isFavouriteRemoved ->
                favouriteIconClicked(selectedFormula, isFavouriteRemoved)
            }


        stackViewMain.adapter = categoryWiseListAdapter


        // The 300 ms wait comes before the adapter gets its data; the further 200 ms wait comes
        // before a card is expanded.
        activityScope.launch {


            delay(300L)
            categoryWiseListAdapter.updateData(filteredFormulaList)
            hideProgress()

            delay(200L)

            // Open the card that was selected on the previous screen
            if (formulasItem != null) {
                // formulaList and filteredFormulaList are the same object here, so the index also
                // matches the adapter's order.
                val index = formulaList.indexOf(formulasItem!!)
                stackViewMain.expandCell(index)
                clearBlockTheScreen()
            }

        }


    }

    private fun initUI() {


        toolbar.setContentInsetsAbsolute(0, 0)
        if (supportActionBar == null) {
            setSupportActionBar(toolbar)
        }

        val title = toolbar.findViewById<TextView>(R.id.titleToolbar)
        title.text = formulaList[0].book


        setOnClickListeners()

    }

    private fun setOnClickListeners() {


        backArrow.setOnClickListener {
            System.out.print("Activity back click")
            setResult(RESULT_OK)
            finish()
        }


        imgFavourite.setOnClickListener {
            // The star drawable tells the mode: selected_star means favourites-only, so this
            // branch switches back to the full list.
            if (imgFavourite.drawable.constantState == getDrawable(R.drawable.selected_star)?.constantState
            ) {
                doAllCardsProper(false)
                imgFavourite.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.star
                    )
                )

                this.filteredFormulaList = formulaList

            } else {


                favouriteFormulaList.clear()
                for (item in formulaList) {

                    if (item.isFavourite) {
                        favouriteFormulaList.add(item)
                    }
                }

                // With no favourites, a hint dialog is shown and the mode, icon and list stay as
                // they were.
                if (favouriteFormulaList.size == 0) {
                    val dialog =
                        InternetDialog.newInstance(getString(R.string.tap_on_the_star_icon), false)
                    dialog.showNow(supportFragmentManager, "dialog")
                    return@setOnClickListener
                }

                doAllCardsProper(false)

                this.filteredFormulaList = favouriteFormulaList
                imgFavourite.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.selected_star
                    )
                )

            }

            // Both branches reset the scroll and reload the adapter 150 ms later with the newly
            // chosen list.
            stackViewMain.setViewScrollY(0)
            showProgress(getString(R.string.loading))
            activityScope.launch {

                delay(150L)
                categoryWiseListAdapter.updateData(filteredFormulaList)

                hideProgress()
            }
        }


        // Returning true consumes the touch, so focus and the soft keyboard are requested by hand.
        searchText.setOnTouchListener { v, event ->
            doAllCardsProper(false)
            searchText.requestFocus()
            val ims =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            ims.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT)

            true
        }


        imgSearch.setOnClickListener {
            doAllCardsProper(true)

            layoutSearch.visibility = View.VISIBLE

            // While a card is expanded, collapse has just started, so focusing and showing the
            // keyboard wait 500 ms.
            if (stackViewMain.isExpending) {

                activityScope.launch {

                    delay(500L)
                    searchText.requestFocus()
                    val ims =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    ims.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT)
                }
            } else {
                searchText.requestFocus()
                val ims =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                ims.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT)
            }

        }

        searchBack.setOnClickListener {

            ViewUtils.removeKeyBoard(this, searchText)

            doAllCardsProper(false)

            layoutSearch.visibility = View.GONE
            // Clearing the text fires the debounced text listener with an empty query, which gives
            // back the unfiltered filteredFormulaList.
            activityScope.launch {

                delay(100L)
                searchText.setText("")
            }


        }

        imgClose.setOnClickListener {

            doAllCardsProper(false)

            // The text is cleared after 100 ms and the keyboard is shown again so the user can
            // type a new query.
            activityScope.launch {

                delay(100L)
                searchText.setText("")


                val ims =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                ims.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT)

            }

        }


        // textChanges also emits the current text when subscribed; with the 300 ms debounce,
        // typing "ab" quickly runs the filter once, for "ab".
        disposable = RxTextView.textChanges(searchText)
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { charSequence ->

                if (searchText.text.isNotEmpty()) {
                    imgClose.visibility = View.VISIBLE

                } else {
                    imgClose.visibility = View.GONE
                }
                stackViewMain.setViewScrollY(0)
                doAllCardsProper(true)
                // filter calls getFilter, which builds a new Filter each time, so the snapshot of
                // filteredFormulaList is taken at this moment.
                filter.filter(charSequence)

            }

    }


    /**
     * Back first closes an open search bar, and only leaves the screen when search is hidden.
     */
    override fun onBackPressed() {
        if (layoutSearch.visibility == View.VISIBLE) {
            searchBack.performClick()
        } else {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Collapses an expanded card and re-enables scrolling; nothing happens when no card is
     * expanded.
     */
    private fun doAllCardsProper(isRequiredKeyboard: Boolean) {
        if (stackViewMain.isExpending) {
            stackViewMain.isScrollEnable = true
            stackViewMain.collapse(isRequiredKeyboard)

        }
    }

    override fun getLayoutResourceId(): Int = R.layout.activity_category_wise_list

    override fun getFilter(): Filter {

        return object : Filter() {
            // Taken here on the main thread, where favourites are removed from filteredFormulaList,
            // so the filter thread does not iterate the list while it changes.
            private val source = ArrayList(filteredFormulaList)

            /**
             * Case-insensitive substring match on cardName: the query "Area" keeps a card named
             * "area of circle". An empty query returns filteredFormulaList itself, not the
             * snapshot.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {

                var filteredList: ArrayList<FormulasItem>

                val charString = charSequence.toString()
                if (charString.isEmpty()) {
                    filteredList = filteredFormulaList
                } else {
                    filteredList = ArrayList()
                    for (formula in source) {
                        if (formula.cardName.lowercase().contains(charString.lowercase()))
                            filteredList.add(formula)
                    }
                }
                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // The cast holds because performFiltering always stores an ArrayList<FormulasItem>
                // in values.
                categoryWiseListAdapter.updateData(filterResults.values as ArrayList<FormulasItem>)
            }
        }
    }

    /**
     * The dialog's OK needs no action here.
     */
    override fun onOkClicked() {

    }


    private fun favouriteIconClicked(
        selectedFormula: FormulasItem,
        isFavouriteRemoved: Boolean,
    ) {


        // Only a removal changes the list; adding a favourite only shows the dialog below.
        if (isFavouriteRemoved) {

            // In favourites-only mode, drop the un-favourited card from the shown list
            if (imgFavourite.drawable.constantState == getDrawable(R.drawable.selected_star)?.constantState) {

                if (imgFavourite.drawable.constantState == getDrawable(R.drawable.selected_star)?.constantState) {
                    doAllCardsProper(false)

                }

                // Removing from filteredFormulaList also removes from favouriteFormulaList,
                // because entering favourites-only mode made them the same list object.
                val iterator = filteredFormulaList.listIterator()
                // Every entry with the selected id is removed, matching by id rather than object
                // equality.
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (next.id == selectedFormula.id) {
                        iterator.remove()
                    }
                }

                // When an active search is shown in favourites mode, the query is run again on the
                // shortened list; otherwise the adapter gets the list directly. An emptied list is
                // left for the delayed step below.
                if (filteredFormulaList.isNotEmpty()) {
                    if (imgFavourite.drawable.constantState == getDrawable(R.drawable.selected_star)?.constantState
                        && layoutSearch.visibility == View.VISIBLE
                        && searchText.text.isNotEmpty()
                    ) {
                        filter.filter(searchText.text)
                    } else {
                        categoryWiseListAdapter.updateData(filteredFormulaList)
                    }
                }
            }

        }


        // The dialog is shown both for adding and for removing a favourite.
        val dialog = FavouriteDialog.newInstance(selectedFormula.cardName, isFavouriteRemoved)
        dialog.showNow(supportFragmentManager, "dialog")
        // After 1500 ms the dialog is dismissed; if the last favourite was removed, clicking the
        // star again leaves favourites-only mode and restores the full list. A screen left in the
        // meantime may have saved its state (dismissed allowing state loss) or be destroyed (skipped).
        Handler().postDelayed({
            if (isDestroyed) return@postDelayed
            dialog.dismissAllowingStateLoss()
            if (filteredFormulaList.isEmpty()) {

                imgFavourite.performClick()
            }
        }, 1500)

    }


    /**
     * Disposing the subscription and cancelling the scope stops debounced searches and delayed
     * coroutines from touching views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
        activityScope.cancel()
    }
}
