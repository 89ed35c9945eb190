/*
 * Drives CategoryWiseListActivity under Robolectric. Each test resets the database, opens a
 * category with the extras the dashboard sends, and waits until the card stack holds one view per
 * formula. The assertions then read the stack's child views: which card is expanded, the
 * calculator's inputs and results, the favourite stars together with their dialogs and the DAO,
 * the search box and the back key. Timing comes from idling the main looper by fixed amounts, so
 * that the screen's delays, flips and dialog timeouts have finished before each check.
 */
package com.syterio.mec.category

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.syterio.mec.R
import com.syterio.mec.TestSupport
import com.syterio.mec.database.MecDatabase
import com.syterio.mec.utils.AdjustingViewGlobalLayoutListener
import com.syterio.mec.utils.Utils
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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

/** The formula cards screen, opened as the dashboard opens it, with the shipped formulas. */
@RunWith(RobolectricTestRunner::class)
class CategoryWiseListActivityTest {

    /**
     * Kept so that a test can take the activity through pause, stop and destroy itself.
     */
    private lateinit var controller: ActivityController<CategoryWiseListActivity>
    private lateinit var activity: CategoryWiseListActivity
    /**
     * A getter rather than a stored value, so each use reads MecDatabase.instance after
     * resetDatabase has replaced it.
     */
    private val dao get() = MecDatabase.instance.formulasDao()
    /**
     * Looked up on every use, so the helpers always see the stack's current children after a
     * search or filter has rebuilt it.
     */
    private val stack get() = activity.findViewById<ViewGroup>(R.id.stackViewMain)

    @Before
    fun setUp() = TestSupport.resetDatabase()

    /** Opens [category] with the extras the dashboard sends; [selectedId] is the formula tapped there. */
    private fun open(category: String, selectedId: String? = null) {
        // The cards are the category's formulas read straight from the DAO, in the order that
        // later indexes such as card(2) rely on.
        val list = ArrayList(dao.getFormulas(category))
        val intent = Intent(RuntimeEnvironment.getApplication(), CategoryWiseListActivity::class.java)
            .putParcelableArrayListExtra("selectedList", list)
        // selectedItem is added only when a formula's id matches; with no id or an unknown id the
        // extra is left out.
        list.firstOrNull { it.id == selectedId }?.let { intent.putExtra("selectedItem", it) }
        controller = Robolectric.buildActivity(CategoryWiseListActivity::class.java, intent).setup()
        activity = controller.get()
        // The search box's first, empty query passes the real-time debounce and fills the stack
        TestSupport.idleUntil { stack.childCount == list.size }
        idle(1000) // the screen's own 300 + 200 ms delays and the expansion
    }

    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
    private fun card(i: Int) = stack.getChildAt(i)
    /**
     * A card counts as expanded when its flip view is VISIBLE.
     */
    private fun expanded() = (0 until stack.childCount).map(::card)
        .filter { it.findViewById<View>(R.id.easyFlipView).visibility == View.VISIBLE }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString().trim()
    private fun names() = (0 until stack.childCount).map { card(it).text(R.id.txtFormulaName) }
    /**
     * Reads the message of the newest dialog Robolectric has recorded, which is why the tests
     * dismiss each one before the next lookup.
     */
    private fun dialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /** Taps Calculate on the open card and returns its input boxes. */
    private fun calculator(card: View): List<EditText> {
        // Calculate flips the card; 1500 ms covers the flip, after which the second face, the
        // calculator, must be the visible one.
        card.findViewById<View>(R.id.btnCalculate).performClick()
        idle(1500)
        assertEquals(View.VISIBLE, card.findViewById<ViewGroup>(R.id.easyFlipView).getChildAt(1).visibility)
        val rows = card.findViewById<ViewGroup>(R.id.linear_list_inputs)
        // Returns one EditText per input row, in row order; the quadratic test destructures them
        // as a, b and c.
        return (0 until rows.childCount).map { rows.getChildAt(it).findViewById(R.id.etInputValue) }
    }

    /** The calculator's layout listeners registered in the window of [card]. */
    private fun calculatorListeners(card: View): Int {
        // Reads ViewTreeObserver's private listener array by reflection, and then the list behind
        // it, to count registered listeners.
        val array = ViewTreeObserver::class.java.getDeclaredField("mOnGlobalLayoutListeners")
            .apply { isAccessible = true }.get(card.viewTreeObserver)
        val data = array.javaClass.getDeclaredField("mData").apply { isAccessible = true }.get(array) as List<*>
        // Only calculator listeners are counted, so other global layout listeners in the window do
        // not change the number.
        return data.count { it is AdjustingViewGlobalLayoutListener }
    }

    @Test
    fun startStringClosesTheFontTagBeforeTheFormula() = assertEquals(
        "<html><body style = \"text-align : left\"><font color =#292929>F = ma</font></body> </html>",
        Utils.getStartString("F = ma"))

    @Test
    fun selectedCardOpensExpandedWithDescriptionsAndWikipediaLink() {
        // Formula "3" is the third Kinematics card, so card(2) must be the only one expanded.
        open("Kinematics", "3")
        assertEquals("Kinematics", activity.findViewById<TextView>(R.id.titleToolbar).text)
        val card = card(2)
        assertEquals(listOf(card), expanded())
        // On an expanded card the collapsed title row is GONE and the name shows in the expanded
        // header.
        assertEquals(View.GONE, card.findViewById<View>(R.id.titleCardView).visibility)
        assertEquals("Projectile motion", card.text(R.id.text_list_card_title))
        val descs = card.findViewById<ViewGroup>(R.id.linear_list_formula_desc)
        assertEquals(listOf("Time of flight", "Maximum height", "Horizontal range"),
            (0 until descs.childCount).map { descs.getChildAt(it).text(R.id.tvDesc) })

        val wikipedia = card.findViewById<View>(R.id.btnWikipedia)
        assertEquals(View.VISIBLE, wikipedia.visibility)
        wikipedia.performClick()
        // nextStartedActivity removes the intent it returns, so the offline tap below can expect
        // null.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://en.wikipedia.org/wiki/Projectile_motion", view.dataString)
        // Offline the link is not opened: the no-internet dialog says why
        TestSupport.goOffline()
        wikipedia.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(activity.getString(R.string.no_internet_connection), dialogMessage())
        // Dismissed so that the later dialog lookups in this test do not read this one.
        ShadowDialog.getLatestDialog().dismiss()

        // A tap on the open card closes it; a card without a link has no Wikipedia button
        card.performClick()
        idle(1000)
        assertTrue(expanded().isEmpty())
        // card(1) is a formula without a link, so its Wikipedia button stays GONE.
        card(1).performClick()
        idle(1000)
        assertEquals(listOf(card(1)), expanded())
        assertEquals(View.GONE, card(1).findViewById<View>(R.id.btnWikipedia).visibility)
    }

    @Test
    fun calculatorShowsTheResultWithItsUnitAndClearsWhenAnInputEmpties() {
        // Formula "1" takes u, a and t; with u = 5, a = 2 and t = 3 the card shows 11 m/s.
        open("Kinematics", "1")
        val card = expanded().single()
        val inputs = calculator(card)
        // Calculate again replaces the card's layout listener instead of adding another
        card.findViewById<View>(R.id.btnCalculate).performClick()
        idle(1500)
        // One listener after two Calculate taps shows that the old listener is taken off before
        // the new one is added.
        assertEquals(1, calculatorListeners(card))
        val rows = card.findViewById<ViewGroup>(R.id.linear_list_inputs)
        assertEquals(listOf("u (m/s)", "a (m/s²)", "t (s)"),
            (0 until rows.childCount).map { (rows.getChildAt(it) as TextInputLayout).hint.toString() })
        inputs[0].setText("5")
        inputs[1].setText("2")
        // While any input is empty there is no result, so the value stays empty until t is typed.
        assertEquals("", card.text(R.id.tvResultsValue))
        inputs[2].setText("3")
        assertEquals("11 m/s", card.text(R.id.tvResultsValue))
        inputs[1].setText("")
        assertEquals("", card.text(R.id.tvResultsValue))
        // Digits past the third decimal are cut off; tiny values switch to exponent form
        inputs[1].setText("0")
        inputs[0].setText("2.71828")
        assertEquals("2.718 m/s", card.text(R.id.tvResultsValue))
        inputs[0].setText("0.00001")
        assertEquals("1E-5 m/s", card.text(R.id.tvResultsValue))
    }

    @Test
    fun twoResultFormulaSignAloneCountsAsZeroAndNaNShowsNothing() {
        // Formula "6" has two results: the first two result rows show and the third stays GONE.
        open("Algebra", "6")
        val card = expanded().single()
        val (a, b, c) = calculator(card)
        assertEquals("First root (x1)", card.text(R.id.tvResultsTitle))
        assertEquals("Second root (x2)", card.text(R.id.tvResults1Title))
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.linearResults1).visibility)
        assertEquals(View.GONE, card.findViewById<View>(R.id.linearResults2).visibility)
        a.setText("1"); b.setText("-3"); c.setText("2")
        // x² − 3x + 2 = (x − 2)(x − 1), and the larger root comes first: x1 = 2, x2 = 1.
        assertEquals(listOf("2", "1"), listOf(card.text(R.id.tvResultsValue), card.text(R.id.tvResults1Value)))
        // b = "-" is 0: x² + 2 = 0 has no real roots
        b.setText("-")
        assertEquals(listOf("", ""), listOf(card.text(R.id.tvResultsValue), card.text(R.id.tvResults1Value)))
        // "-." is also read as 0 for b, so with c = −4 the equation is x² − 4 = 0, giving 2 and
        // −2.
        b.setText("-.")
        c.setText("-4")
        assertEquals(listOf("2", "-2"), listOf(card.text(R.id.tvResultsValue), card.text(R.id.tvResults1Value)))
    }

    @Test
    fun cardStarsSaveFavouritesAndTheFilterShowsOnlyThem() {
        open("Kinematics")
        val filter = activity.findViewById<View>(R.id.imgFavourite)
        // With no favourites, the filter shows the hint dialog and keeps all three cards.
        filter.performClick()
        assertEquals(activity.getString(R.string.tap_on_the_star_icon), dialogMessage())
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals(3, stack.childCount)

        card(1).performClick()
        idle(1000)
        card(1).findViewById<View>(R.id.imgDescFavouriteIcon).performClick()
        // The star writes to the database at once: the DAO is read before any idling.
        assertTrue(dao.getFormula("2").isFavourite)
        val added = ShadowDialog.getLatestDialog()
        assertEquals("Second equation of motion was added to your favourites.", dialogMessage())
        // 1500 ms lets the dialog dismiss itself, since it has no button.
        idle(1500)
        assertFalse(added.isShowing)

        filter.performClick()
        idle(500)
        // In filter mode only the starred card, formula "2", remains.
        assertEquals(listOf("Second equation of motion"), names())

        // Un-starring the last favourite from the calculator side leaves the filter
        card(0).performClick()
        idle(1000)
        calculator(card(0))
        card(0).findViewById<View>(R.id.imgCalcFavouriteIcon).performClick()
        assertFalse(dao.getFormula("2").isFavourite)
        assertEquals("Second equation of motion was removed from your favourites.", dialogMessage())
        // 2000 ms covers the dialog timeout and the return to all three cards.
        idle(2000)
        assertEquals(3, stack.childCount)

        // Leaving the screen while the dialog still shows
        card(2).findViewById<View>(R.id.imgFavouriteIcon).performClick()
        assertTrue(dao.getFormula("3").isFavourite)
        activity.onBackPressed()
        // The activity is destroyed while the dialog's dismissal is still pending; the test passes
        // only if idling afterwards runs without throwing.
        controller.pause().stop().destroy()
        idle(1500)
    }

    @Test
    fun searchKeepsMatchingCardsAfterTheDebounce() {
        open("Kinematics")
        activity.findViewById<View>(R.id.imgSearch).performClick()
        val search = activity.findViewById<EditText>(R.id.searchText)
        // "EQUATION" matches "First equation of motion", so the matching ignores case.
        search.setText("EQUATION")
        // idleUntil waits out the search debounce before the stack is rebuilt.
        TestSupport.idleUntil { stack.childCount == 2 }
        assertEquals(listOf("First equation of motion", "Second equation of motion"), names())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.imgClose).visibility)
        search.setText("xyz")
        TestSupport.idleUntil { stack.childCount == 0 }
        // An empty query brings back all three cards.
        search.setText("")
        TestSupport.idleUntil { stack.childCount == 3 }
    }

    @Test
    fun backClosesSearchFirstThenFinishesWithResultOk() {
        open("Laws of motion")
        activity.findViewById<View>(R.id.imgSearch).performClick()
        val layoutSearch = activity.findViewById<View>(R.id.layoutSearch)
        assertEquals(View.VISIBLE, layoutSearch.visibility)
        // The first back press only hides the search bar and leaves the activity open.
        activity.onBackPressed()
        assertEquals(View.GONE, layoutSearch.visibility)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        // The second back press finishes with RESULT_OK, the result that makes the dashboard
        // reload its lists.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
