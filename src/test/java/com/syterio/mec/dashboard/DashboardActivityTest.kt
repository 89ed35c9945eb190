/*
 * Exercises DashboardActivity under Robolectric against a MockWebServer whose one queued 500
 * response makes the sync fail, so the grid and lists come from the shipped database. Each test
 * starts the activity from the launcher intent and waits for four category tiles. The helpers
 * measure and lay out a RecyclerView at a fixed size and read the texts of its rows, so rows can
 * be found by label and tapped even while the window is stopped. The tests cover tiles opening
 * their formulas, the side menu's targets, the favourites mode, and search; they check started
 * intents, the "dialog" fragment and the DAO.
 */
package com.syterio.mec.dashboard

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Filter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syterio.mec.R
import com.syterio.mec.TestSupport.goOffline
import com.syterio.mec.TestSupport.idleUntil
import com.syterio.mec.TestSupport.resetDatabase
import com.syterio.mec.api.MEC_API
import com.syterio.mec.api.response.FormulasItem
import com.syterio.mec.category.CategoryWiseListActivity
import com.syterio.mec.contact_us.ContactUsActivity
import com.syterio.mec.database.MecDatabase
import com.syterio.mec.disclaimer.DisclaimerActivity
import com.syterio.mec.third_party_license.LicenseActivity
import com.syterio.mec.utils.FavouriteDialog
import com.syterio.mec.utils.InternetDialog
import com.syterio.mec.videos.VideosActivity
import java.util.concurrent.TimeUnit.MILLISECONDS
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {

    private lateinit var server: MockWebServer
    private lateinit var controller: ActivityController<DashboardActivity>
    private lateinit var a: DashboardActivity
    /**
     * A getter, so each use reads the database instance created after resetDatabase.
     */
    private val dao get() = MecDatabase.instance.formulasDao()

    @Before
    fun setUp() {
        // Cleared before the launch, so the activity opens a freshly created database.
        resetDatabase()
        // The sync fails (500), so the dashboard shows the shipped database as it is.
        server = MockWebServer()
        server.enqueue(MockResponse().setResponseCode(500))
        server.start()
        // The server listens on a free local port; the app's API calls go to it for this test.
        MEC_API.baseUrl = server.url("/macros/").toString()
        val context = RuntimeEnvironment.getApplication()
        // The dashboard is started with the manifest's launcher intent, as a phone would start it.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        controller = Robolectric.buildActivity(DashboardActivity::class.java, launch).setup()
        a = controller.get()
        // shown() forces a layout pass, so the four tiles can be counted before the window has
        // drawn anything.
        idleUntil { shown(grid()).size == 4 }
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun categoryTileOpensItsFormulasAndResultOkReloadsTheLists() {
        assertEquals(setOf("Kinematics", "Laws of motion", "Algebra", "Trigonometry"), shown(grid()).toSet())
        // The tap goes to the tile's layoutDashboardItem view, found by label through row().
        row(grid(), "Algebra").findViewById<View>(R.id.layoutDashboardItem).performClick()
        idle()
        // Taken as a for-result start; its request code is checked here, and receiveResult later
        // answers it.
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(CategoryWiseListActivity::class.java.name, started.intent.component!!.className)
        assertEquals(a.ADD_TASK_REQUEST, started.requestCode)
        // Only Algebra's two formulas travel in selectedList.
        assertEquals(listOf("Quadratic formula", "Sum of an arithmetic progression"), cardNames(started.intent, "selectedList"))

        // The cards screen covers the dashboard (its LiveData is inactive) while a star is set there.
        controller.pause().stop()
        dao.update(dao.getFormula("6").apply { isFavourite = true })
        // While stopped, the grid's lists can learn of the new star only from the reload that this
        // RESULT_OK triggers.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        idle()
        view(R.id.imgFavourite).performClick()
        assertEquals(GONE, grid().visibility)
        // The favourites list shows a category header followed by its starred formulas.
        assertEquals(listOf("Algebra", "Quadratic formula"), shown(list()))
    }

    @Test
    fun sideMenuEntriesLeadWhereTheySayAndLicencesScreenShowsItsText() {
        val menu = a.findViewById<RecyclerView>(R.id.recyclerViewForSideMenu)
        val shadow = shadowOf(a)
        view(R.id.imgHamburger).performClick()
        idle()
        // Seven entries, in this order.
        assertEquals(listOf("Home", "Disclaimer", "Share", "More apps", "Videos", "Contact us", "Third party licences"), shown(menu))

        // Search is opened first so that Home can be shown to bring the grid back and hide the
        // list.
        view(R.id.imgSearch).performClick()
        row(menu, "Home").performClick()
        assertEquals(VISIBLE, grid().visibility)
        assertEquals(GONE, list().visibility)

        val screens = listOf(
            "Disclaimer" to DisclaimerActivity::class.java, "Videos" to VideosActivity::class.java,
            "Contact us" to ContactUsActivity::class.java, "Third party licences" to LicenseActivity::class.java
        )
        var licences: Intent? = null
        // Each of these screens starts only after a delay: nothing is started on the first idle,
        // and the intent appears once 250 ms more have passed.
        for ((label, screen) in screens) {
            row(menu, label).performClick()
            idle()
            assertNull(label, shadow.nextStartedActivity)
            idle(250)
            val next = shadow.nextStartedActivity
            assertEquals(label, screen.name, next.component!!.className)
            // Overwritten on each pass, so after the loop it holds the LicenseActivity intent, the
            // last one in the list.
            licences = next
        }

        row(menu, "Share").performClick()
        val chooser = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent, whose text must end with share_msg.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(a.getString(R.string.share_msg)))

        row(menu, "More apps").performClick()
        idle(250)
        val store = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Only the host of the store link is checked.
        assertEquals("play.google.com", store.data!!.host)

        // Offline, More apps and Videos show the no-internet dialog instead.
        goOffline()
        // Offline, these two entries start nothing and show the no-internet dialog instead.
        for (label in listOf("More apps", "Videos")) {
            row(menu, label).performClick()
            idle(250)
            assertNull(label, shadow.nextStartedActivity)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertEquals(a.getString(R.string.no_internet_connection), message(dialog))
            dialog.dismiss()
        }

        // Builds LicenseActivity from the very intent the menu sent, then checks its text and its
        // back icon.
        val licence = Robolectric.buildActivity(LicenseActivity::class.java, licences).setup().get()
        assertTrue(texts(licence.window.decorView).contains(licence.getString(R.string.third_party_licenses_text)))
        licence.findViewById<View>(R.id.img_left_icon_license).performClick()
        assertTrue(licence.isFinishing)
    }

    @Test
    fun favouritesStarShowsHintOrListAndRemovingTheLastReturnsToTheGrid() {
        view(R.id.imgFavourite).performClick()
        // The hint uses the InternetDialog class under the "dialog" tag, and the grid stays in
        // place.
        val hint = a.supportFragmentManager.findFragmentByTag("dialog") as InternetDialog
        assertEquals(a.getString(R.string.tap_on_the_star_icon), message(hint.requireDialog()))
        assertEquals(VISIBLE, grid().visibility)
        hint.dismiss()

        // Formulas "1" and "4" are starred through the DAO; the wait lasts until the resumed
        // dashboard's lists reflect both.
        for (id in listOf("1", "4")) dao.update(dao.getFormula(id).apply { isFavourite = true })
        idleUntil { a.categoryWiseList.sumOf { c -> c.formulasList.count { it.isFavourite } } == 2 }
        view(R.id.imgFavourite).performClick()
        assertEquals(GONE, grid().visibility)
        // Each category header comes before its one favourite.
        val both = listOf("Kinematics", "First equation of motion", "Laws of motion", "Newton's second law")
        assertEquals(both, shown(list()))

        // Search in favourites mode looks only at the favourites ("Law of cosines" is not one).
        view(R.id.imgSearch).performClick()
        search().setText("law")
        idleUntil { shown(list()).size == 2 }
        assertEquals(listOf("Laws of motion", "Newton's second law"), shown(list()))
        a.onBackPressed()
        assertEquals(GONE, view(R.id.layoutSearch).visibility)
        // Back closes search and brings back the full favourites list.
        idleUntil { shown(list()) == both }

        // A reference is kept: a different object at index 0 shows that the database refresh has
        // arrived.
        val listed = a.categoryWiseList[0]
        tapStar("Newton's second law")
        assertFalse(dao.getFormula("4").isFavourite)
        idleUntil { a.categoryWiseList[0] !== listed }
        val said = a.supportFragmentManager.findFragmentByTag("dialog") as FavouriteDialog
        assertEquals("Newton's second law was removed from your favourites.", message(said.requireDialog()))
        // 1500 ms lets the FavouriteDialog dismiss itself; one favourite is left, so the list
        // stays.
        idle(1500)
        assertNull(a.supportFragmentManager.findFragmentByTag("dialog"))
        assertEquals(listOf("Kinematics", "First equation of motion"), shown(list()))
        assertEquals(VISIBLE, list().visibility)

        val before = a.categoryWiseList[0]
        tapStar("First equation of motion")
        // Let the database refresh that follows the tap land before the clock reaches the delayed check.
        idleUntil { a.categoryWiseList[0] !== before && a.categoryWiseList.none { c -> c.formulasList.any { it.isFavourite } } }
        // 1400 ms after the last un-starring the list is still shown; 100 ms later the dashboard
        // has gone back to the grid, because no favourites remain.
        idle(1400)
        assertEquals(VISIBLE, list().visibility)
        idle(100)
        assertEquals(VISIBLE, grid().visibility)
        assertEquals(GONE, list().visibility)
    }

    private fun tapStar(name: String) = row(list(), name).findViewById<View>(R.id.imgFavouriteIcon).performClick()

    @Test
    fun searchFiltersByCardNameAndOpensTheTappedFormula() {
        view(R.id.imgSearch).performClick()
        assertEquals(VISIBLE, view(R.id.layoutSearch).visibility)
        assertEquals(GONE, grid().visibility)
        assertEquals(GONE, view(R.id.imgClose).visibility)
        // The filter thread's half of a search (Robolectric runs filters in one go): rows bound
        // before its result is published still read the list they were built from.
        Filter::class.java.getDeclaredMethod("performFiltering", CharSequence::class.java)
            .apply { isAccessible = true }.invoke(a.dashboardFormulaListAdapter.filter, "LAW")
        list().adapter!!.notifyDataSetChanged()
        assertEquals(13, shown(list()).size)
        // Typing into the field runs the real filter, and the result is published once the wait
        // below ends.
        search().setText("LAW")
        assertEquals(VISIBLE, view(R.id.imgClose).visibility)
        val found = listOf("Laws of motion", "Newton's second law", "Trigonometry", "Law of cosines")
        idleUntil { shown(list()).size == 4 }
        assertEquals(found, shown(list()))

        // The row star adds a favourite from the search list.
        tapStar("Law of cosines")
        assertTrue(dao.getFormula("8").isFavourite)
        val said = a.supportFragmentManager.findFragmentByTag("dialog") as FavouriteDialog
        assertEquals("Law of cosines was added to your favourites.", message(said.requireDialog()))
        // The app goes to the background while the dialog shows: it is still dismissed
        controller.pause().stop()

        // On a device the uptime is far past the 2000 ms double-tap guard; here the clock starts near 0.
        idle(2000)
        // 2000 ms also covers the dialog timeout, so the dialog is gone even though the activity
        // was stopped.
        assertNull(a.supportFragmentManager.findFragmentByTag("dialog"))
        controller.restart().resume()
        // After the restart the list must show the same four rows again.
        idleUntil { shown(list()) == found }
        val name = row(list(), "Law of cosines").findViewById<View>(R.id.txtFormulaName)
        // Tapping a formula's name opens its category with that formula selected; Trigonometry's
        // two formulas travel in selectedList.
        name.performClick()
        idle()
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(CategoryWiseListActivity::class.java.name, started.intent.component!!.className)
        assertEquals("Law of cosines", started.intent.getParcelableExtra<FormulasItem>("selectedItem")!!.cardName)
        assertEquals(listOf("Law of cosines", "Area of a triangle"), cardNames(started.intent, "selectedList"))
        // A second tap right after the first falls within the 2000 ms guard and starts nothing.
        name.performClick()
        idle()
        assertNull(shadowOf(a).nextStartedActivityForResult)

        // Close clears the text and hides itself.
        view(R.id.imgClose).performClick()
        assertEquals("", search().text.toString())
        assertEquals(GONE, view(R.id.imgClose).visibility)
        // The first back press closes search and shows the grid; the second one finishes the
        // activity.
        a.onBackPressed()
        assertEquals(GONE, view(R.id.layoutSearch).visibility)
        assertEquals(VISIBLE, grid().visibility)
        assertEquals(GONE, list().visibility)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    private fun view(id: Int): View = a.findViewById(id)
    private fun grid(): RecyclerView = a.findViewById(R.id.recyclerViewForCategory)
    private fun list(): RecyclerView = a.findViewById(R.id.recyclerViewForSearch)
    private fun search(): EditText = a.findViewById(R.id.searchText)

    private fun idle(millis: Long = 0) = ShadowLooper.idleMainLooper(millis, MILLISECONDS)

    /**
     * The !! fails when the extra is missing.
     */
    private fun cardNames(intent: Intent, extra: String) =
        intent.getParcelableArrayListExtra<FormulasItem>(extra)!!.map { it.cardName }

    private fun message(dialog: Dialog) = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * Depth-first; views that are neither text nor containers add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts of a list's rows, top to bottom, after a layout pass (also when its window is stopped). */
    private fun shown(rv: RecyclerView): List<String> {
        // An exact measure and layout make the RecyclerView bind and place its rows without a
        // drawn window; 4000 px of height leaves room for the rows these tests read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).flatMap { texts(rv.getChildAt(it)) }
    }

    private fun row(rv: RecyclerView, text: String): View {
        shown(rv)
        // first() throws when no row contains the text, which fails the test at the lookup.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { text in texts(it) }
    }
}
