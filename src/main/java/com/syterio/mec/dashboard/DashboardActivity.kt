/*
 * Runs the main dashboard screen: a drawer side menu, a two-column grid of formula categories, and
 * one list area that shows either favourite formulas or search results. Which list is showing is
 * tracked only by the image set on imgFavourite: the favourite, search, back and removal handlers
 * all read that image, and some swap it. At creation the views are wired up and a formulas request
 * starts with a progress indicator shown. The favourites list is derived from the isFavourite
 * flags in categoryWiseList and is rebuilt or pruned in place. The public handlers react to taps
 * on formulas, categories, favourite icons and menu entries by opening other screens or updating
 * the lists.
 */
package com.syterio.mec.dashboard

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.Gravity
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.syterio.mec.R
import com.syterio.mec.api.response.FormulasItem
import com.syterio.mec.base.BaseActivity
import com.syterio.mec.contact_us.ContactUsActivity
import com.syterio.mec.database.CategoryWithFormulas
import com.syterio.mec.database.MecDatabase
import com.syterio.mec.disclaimer.DisclaimerActivity
import com.syterio.mec.services.FormulasService
import com.syterio.mec.third_party_license.LicenseActivity
import com.syterio.mec.utils.FavouriteDialog
import com.syterio.mec.utils.InternetDialog
import com.syterio.mec.utils.ViewUtils
import com.syterio.mec.videos.VideosActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.android.synthetic.main.activity_dashboard.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch

const val CHECK_OUT_OTHER_APPS_ADD = "https://play.google.com/store/search?q=Example%20Vendor%20apps&c=apps"

class DashboardActivity : BaseActivity(),
    InternetDialog.OnDialogFragmentClickListener {

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_dashboard
    }

    /**
     * Request code checked in onActivityResult; only a RESULT_OK reply carrying this code leads to
     * activityResultSelected.
     */
    val ADD_TASK_REQUEST = 1

    lateinit var dashboardAdapter: DashboardAdapter
    lateinit var dashboardFormulaListAdapter: DashboardFormulaListAdapter
    private lateinit var mDrawerToggle: ActionBarDrawerToggle
    private var formulas: ArrayList<FormulasItem>? = null

    private var formulasService = FormulasService()
    /**
     * The same list instance is handed to DashboardAdapter and to the search adapters, so it has
     * to be changed in place; assigning a new list would leave those adapters holding the old one.
     */
    var categoryWiseList = ArrayList<CategoryWithFormulas>()
    /**
     * Filled only by updateFavouriteList and pruned by favouriteIconClicked; adapters built from
     * it keep this same instance.
     */
    var categoryWiseFavouriteList = ArrayList<CategoryWithFormulas>()

    /**
     * Icons handed to SideMenuAdapter together with the sidemenu_names strings.
     */
    private var imgid: Array<Int> = arrayOf(
        R.drawable.home_new,
        R.drawable.disclaimer,
        R.drawable.share,
        R.drawable.more_apps,
        R.drawable.videos,
        R.drawable.contact_us,
        R.drawable.ic__third_party
    )

    /**
     * setContentView must come before initUI, since the synthetic view properties used there look
     * views up in this layout. The formulas request is sent last, after the adapters it may feed
     * already exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        initUI()
        initCategoryWiseFormulaUI()
        serviceCall()
    }

    /**
     * Time of the last accepted formula tap from SystemClock.elapsedRealtime; starting at 0 lets
     * the first tap through.
     */
    private var mLastClickTime = 0L

    private fun initUI() {
        // Initializing Toolbar and setting it as the actionbar
        toolbar.setContentInsetsAbsolute(0, 0)
        // A toolbar is installed as the action bar only when none is set yet.
        if (supportActionBar == null) {
            setSupportActionBar(toolbar)
        }
        imgHamburger.setOnClickListener {
            drawerLayout.openDrawer(Gravity.LEFT)
        }

        mDrawerToggle =
            drawerToggleListener(
                this, drawerLayout
            )
        drawerLayout.addDrawerListener(mDrawerToggle)

        // syncState runs after the toggle is registered as a drawer listener, so its indicator
        // matches the drawer's current open or closed state.
        mDrawerToggle.syncState()

        val menu = resources.getStringArray(R.array.sidemenu_names)
        recyclerViewForSideMenu.layoutManager= LinearLayoutManager(this)
        val sideMenuAdapter =
            SideMenuAdapter(
                this,
                menu,
                imgid,
                sideMenuItemCallback(this)
            )
        recyclerViewForSideMenu.adapter = sideMenuAdapter
        // Turning off motion-event splitting keeps two fingers from acting on two rows at once;
        // the same is done for every list on this screen.
        recyclerViewForSideMenu.setMotionEventSplittingEnabled(false)
        val dividerDecorationImage = searchItemDecoration()
        recyclerViewForSearch.addItemDecoration(dividerDecorationImage)
        recyclerViewForCategory.layoutManager= GridLayoutManager(this, 2)

        dashboardAdapter =
            DashboardAdapter(
                this,
                categoryWiseList,
                categoryItemCallback(
                    this
                )
            )
        recyclerViewForCategory.adapter = dashboardAdapter
        recyclerViewForCategory.setMotionEventSplittingEnabled(false)
    }

    /**
     * With search open, back runs searchBack's own click handler, so the search bar closes and the
     * text and keyboard are cleared the same way; otherwise the activity finishes.
     */
    override fun onBackPressed() {
        if(layoutSearch.visibility == VISIBLE){
            searchBack.performClick()
        }else{
            finish()
        }
    }

    private fun initCategoryWiseFormulaUI() {
        imgFavourite.setOnClickListener {
            // The star icon's drawable tells whether the favourites list is being shown
            val constantStateSelected = imgFavourite.drawable.constantState
            val star: Drawable? = getDrawable(R.drawable.star)
            // Both sides of this check are ConstantState objects: the image currently set and a
            // freshly loaded star drawable. A match means the plain star is set, that is,
            // favourites are not showing yet, so the list is rebuilt before it is shown.
            if (constantStateSelected == star?.constantState) {
                updateFavouriteList()
                // With no favourites at all, a dialog is shown and the view stays on the category
                // grid with the plain star.
                if (categoryWiseFavouriteList.size == 0) {
                    val tapOnImg = getString(R.string.tap_on_the_star_icon)
                    val newDialogInstance =
                        InternetDialog.newInstance(
                            tapOnImg,
                            false
                        )
                    newDialogInstance.showNow(supportFragmentManager, "dialog")
                } else {
                    recyclerViewForCategory.visibility = GONE
                    recyclerViewForSearch.visibility = VISIBLE
                    imgFavourite.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.selected_star
                        )
                    )
                    recyclerViewForSearch.layoutManager =
                        LinearLayoutManager(this)
                    recyclerViewForSearch.setMotionEventSplittingEnabled(false)
                    dashboardFormulaListAdapter =
                        DashboardFormulaListAdapter(
                            this,
                            categoryWiseFavouriteList,

                            favouriteFormulaCallback(this),
                            favouriteFormulaRemoveCallback(this)
                        )
                    recyclerViewForSearch.adapter = dashboardFormulaListAdapter
                }
            } else {
                recyclerViewForCategory.visibility = VISIBLE
                recyclerViewForSearch.visibility = GONE
                imgFavourite.setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.star
                    )
                )
            }
        }

        imgSearch.setOnClickListener {
            layoutSearch.visibility = VISIBLE
            recyclerViewForCategory.visibility = GONE
            recyclerViewForSearch.visibility = VISIBLE
            recyclerViewForSearch.layoutManager = LinearLayoutManager(this)
            recyclerViewForSearch.setMotionEventSplittingEnabled(false)
            val constantState = imgFavourite.drawable.constantState
            val selected: Drawable? = getDrawable(R.drawable.selected_star)
            // Search runs over whichever list is showing: the favourites while the selected star
            // is set, otherwise every category. Each case gets its own pair of callbacks.
            if (constantState == selected?.constantState) {
                dashboardFormulaListAdapter =
                    DashboardFormulaListAdapter(
                        this,
                        categoryWiseFavouriteList,

                        favouriteListFormulaCallback(this),
                        favouriteListRemoveCallback(this)
                    )
            } else {

                dashboardFormulaListAdapter =
                    DashboardFormulaListAdapter(
                        this,
                        categoryWiseList,
                        categoryListFormulaCallback(this),
                        categoryListRemoveCallback(this)
                    )
            }
            recyclerViewForSearch.adapter = dashboardFormulaListAdapter
            // The listener of an earlier search tap is removed first, so listeners don't pile up.
            recyclerViewForSearch.clearOnScrollListeners()
            recyclerViewForSearch.addOnScrollListener(searchScrollListener(this))
            searchText.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT)
        }

        searchBack.setOnClickListener {
            layoutSearch.visibility = GONE
            val constantState = imgFavourite.drawable.constantState
            val selected: Drawable? = getDrawable(R.drawable.selected_star)
            // In favourites view the search recycler also holds the favourites list, so it is left
            // visible; only the plain-star state switches back to the grid.
            if(constantState != selected?.constantState){
                recyclerViewForCategory.visibility = VISIBLE
                recyclerViewForSearch.visibility = GONE
            }
            searchText.setText("")
            ViewUtils.removeKeyBoard(this, searchText)
        }

        // Clears the query and keeps the keyboard up, so the user can type again without leaving
        // search.
        imgClose.setOnClickListener {
            searchText.setText("")
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT)
        }


        // Registered once here; every afterTextChanged call adds a further watcher on searchText.
        searchText.afterTextChanged(
            searchTextCallback(this)
        )
    }

    /**
     * Taps within 2000 ms of the last accepted one are ignored. Example: accepted at 10000, a tap
     * at 11500 gives 1500 < 2000 and is dropped; one at 12100 gives 2100 and is taken. The
     * formula's book is then matched against category names. The first match supplies the sibling
     * formulas list, and if none matches, null is passed on.
     */
    fun formulaItemClicked(selectedFormula: FormulasItem, categoryWithFormulas: CategoryWithFormulas) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        var formulas: ArrayList<FormulasItem>? = null
        for (it in categoryWiseList) {
            if (it.categories.category_name.contentEquals(selectedFormula.book)) {
                formulas = it.formulasList as ArrayList<FormulasItem>
                break
            }
        }
        ViewUtils.removeKeyBoard(this, searchText)
        CoroutineScope(Main).launch {
            formulaItemSelected(this@DashboardActivity, formulas, selectedFormula)
        }
    }

    /**
     * Only removals change the lists, and only while favourites are showing; an added favourite
     * just gets the confirmation dialog.
     */
    fun favouriteIconClicked(selectedFormula: FormulasItem, isFavouriteRemoved: Boolean) {

        if (isFavouriteRemoved) {
            val constantState = imgFavourite.drawable.constantState
            val selected: Drawable? = getDrawable(R.drawable.selected_star)
            if (constantState == selected?.constantState) {
                // Every category is scanned for the removed id. If the match is the last entry
                // left in its category, the category is dropped from the favourites too. Example:
                // a category holding one favourite loses both the formula and its own entry, so
                // the list shrinks by one.
                val catIterator = categoryWiseFavouriteList.listIterator()
                while (catIterator.hasNext()) {
                    val childList = catIterator.next().childList
                    val formulaIterator = childList.listIterator()
                    while (formulaIterator.hasNext()) {
                        val formula = formulaIterator.next()
                        if (formula.id == selectedFormula.id) {
                            if(childList.size == 1){
                                catIterator.remove()
                            }
                            formulaIterator.remove()
                        }
                    }
                }
                // When favourites remain, the adapter is refreshed. With search open and text
                // typed, the current query is filtered again; otherwise the adapter gets the
                // pruned list in full.
                if (categoryWiseFavouriteList.isNotEmpty()) {
                    val constantStateSelected = imgFavourite.drawable.constantState
                    val selectedStar: Drawable? = getDrawable(R.drawable.selected_star)
                    if (constantStateSelected == selectedStar?.constantState && layoutSearch.visibility == VISIBLE) {
                        if (searchText.text.length > 0) {
                            dashboardFormulaListAdapter.filter
                                .filter(searchText.text)
                        } else {
                            dashboardFormulaListAdapter.setParentList(categoryWiseFavouriteList, true)
                        }
                    } else {
                        dashboardFormulaListAdapter.setParentList(categoryWiseFavouriteList, true)
                    }
                }
            }
        }
        val favouriteDialogInstance = FavouriteDialog.newInstance(selectedFormula.cardName, isFavouriteRemoved)
        favouriteDialogInstance.showNow(supportFragmentManager, "dialog")
        // The confirmation dialog stays up for 1500 ms. If removing this item left no favourites
        // while the favourites view is showing, a simulated star tap falls into its "not showing
        // favourites" branch and restores the category grid. A screen left in the meantime may have
        // saved its state (dismissed allowing state loss) or be destroyed (skipped).
        Handler().postDelayed({
            if (isDestroyed) return@postDelayed
            favouriteDialogInstance.dismissAllowingStateLoss()
            if (categoryWiseFavouriteList.size == 0) {
                val constantState = imgFavourite.drawable.constantState
                val selected: Drawable? = getDrawable(R.drawable.selected_star)
                if (constantState == selected?.constantState) {
                    imgFavourite.performClick()
                }
            }
        }, 1500)
    }

    /**
     * The progress indicator is shown before the request leaves; the request's outcome is handled
     * by the callback built by formulasCallback.
     */
    private fun serviceCall() {
        val strLoading = getString(R.string.loading)
        showProgress(strLoading)
        formulasService.getFormulas(this, formulasCallback(
            this
        ))
    }

    /**
     * Rebuilt from scratch each call: clearing first stops repeated calls from duplicating
     * entries. Categories with no favourites are left out and order is kept. Example: A with three
     * formulas, one marked favourite, and B with none yield a single entry A with one formula.
     */
    fun updateFavouriteList() {
        categoryWiseFavouriteList.clear()
        categoryWiseList.forEach {
            val favItem = ArrayList<FormulasItem>()
            it.formulasList.forEach { formulasItem ->
                if (formulasItem.isFavourite) {
                    favItem.add(formulasItem)
                }
            }
            if (favItem.isNotEmpty()) {
                val catWithFormulas = CategoryWithFormulas()
                catWithFormulas.categories = it.categories
                catWithFormulas.formulasList = favItem
                categoryWiseFavouriteList.add(catWithFormulas)
            }
        }
    }

    /**
     * Copies the Room database file Mec.db to formulas.db in the app's internal files directory,
     * overwriting any earlier copy. Nothing happens when the database file doesn't exist. An I/O
     * failure is thrown to the caller.
     */
    @Throws(IOException::class)
    fun copyAppDbToDownloadFolder(ctx: Activity) {
        val backupDB = File(ctx.filesDir, "formulas.db")
        val currentDB = applicationContext.getDatabasePath("Mec.db")
        if (currentDB.exists()) {
            // Room keeps recent commits in Mec.db-wal: write them into Mec.db before copying it.
            MecDatabase.instance.openHelper.writableDatabase.query("PRAGMA wal_checkpoint(FULL)").use { it.moveToFirst() }
            val src = FileInputStream(currentDB).channel
            val dst = FileOutputStream(backupDB).channel
            // The whole file is transferred in one call, from position 0 for the source's full
            // size.
            dst.transferFrom(src, 0, src.size())
            src.close()
            dst.close()
        }
    }

    /**
     * The tapped label is compared with localized strings, so the menu array and these string
     * resources must hold the same text. Screens are opened 250 ms after closeDrawers, so the
     * drawer starts closing first.
     */
    fun sideMenuItemClicked(selectedString: String) {
        drawerLayout.closeDrawers()
        // Home returns to the category grid and resets the star, which puts the favourites state
        // back to "not showing".
        if(selectedString == getString(R.string.home)){
            recyclerViewForCategory.visibility = VISIBLE
            recyclerViewForSearch.visibility = GONE
            imgFavourite.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.star
                )
            )
        }else if(selectedString == getString(R.string.disclaimer)){
            Handler().postDelayed({
                DisclaimerActivity.openMe(this)
            }, 250)
        }else if(selectedString == getString(R.string.share_side)){
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                resources.getString(R.string.share_app) + resources.getString(
                    R.string.share_msg
                )
            )
            sendIntent.type = "text/plain"
            try {
                startActivity(Intent.createChooser(sendIntent, "Share with"))
            } catch (ex: ActivityNotFoundException) {
            }
        }else if(selectedString == getString(R.string.more_apps)){
            // Connectivity is checked inside the delayed block, just before the store page would
            // open; when offline, a dialog is shown instead.
            Handler().postDelayed({
                if (!isNetworkAvailable()) {
                    val title = getString(R.string.no_internet_title)
                    val message = getString(R.string.no_internet_connection)
                    showDialog(title, message)
                } else {
                    val playStoreIntent =
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/search?q=Sample%20Publisher%20apps&c=apps")
                        )
                    startActivity(playStoreIntent)
                }
            }, 250)
        }else if(selectedString == getString(R.string.videos)){
            Handler().postDelayed({
                if (!isNetworkAvailable()) {
                    val title = getString(R.string.no_internet_title)
                    val message = getString(R.string.no_internet_connection)
                    showDialog(title, message)
                } else {
                    VideosActivity.openMe(this)
                }
            }, 250)
        }else if(selectedString == getString(R.string.contact_us)){
            Handler().postDelayed({
                ContactUsActivity.openMe(this)
            }, 250)
        }else if(selectedString == getString(R.string.third_party_lic)){
            Handler().postDelayed({
                LicenseActivity.openMe(this)
            }, 250)
        }else {
            print("x is neither 1 nor 2")
        }
    }

    /**
     * A new main-thread coroutine scope is created on every tap to run categoryItemSelected.
     */
    fun categoryItemClicked(selectedList: ArrayList<FormulasItem>) {
        CoroutineScope(Main).launch {
            categoryItemSelected(this@DashboardActivity, selectedList)
        }
    }

    /**
     * Wraps the callback in the watcher built by afterTextChangedWatcher and adds it to this
     * EditText. Earlier watchers stay attached.
     */
    fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
        this.addTextChangedListener(
            afterTextChangedWatcher(
                afterTextChanged
            )
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println("Activity result back 0")
        if (requestCode == ADD_TASK_REQUEST) {
            println("Activity result back 1")
            if (resultCode == Activity.RESULT_OK) {
                println("Activity result back 2")
                CoroutineScope(Main).launch {
                    activityResultSelected(this@DashboardActivity)
                }
            }
        }
    }

    override fun onOkClicked() {
    }

}
