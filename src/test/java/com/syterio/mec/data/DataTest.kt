package com.syterio.mec.data

import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.syterio.mec.TestSupport
import com.syterio.mec.api.MEC_API
import com.syterio.mec.api.response.FormulaDescription
import com.syterio.mec.api.response.Parameter
import com.syterio.mec.dashboard.DashboardActivity
import com.syterio.mec.database.MecDatabase
import com.syterio.mec.utils.UserSharedPreferences
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataTest {

    private val server = MockWebServer()
    private val dao get() = MecDatabase.instance.formulasDao()

    @Before
    fun setUp() {
        TestSupport.resetDatabase()
        MEC_API.baseUrl = server.url("/macros/").toString()
    }

    @After
    fun tearDown() {
        server.shutdown()
        RxJavaPlugins.reset()
    }

    /** Starts the dashboard as the launcher does and waits until [done] holds for it. */
    private fun startDashboard(done: (DashboardActivity) -> Boolean): DashboardActivity {
        val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        TestSupport.idleUntil { server.requestCount > 0 && done(activity) }
        return activity
    }

    private fun shown(activity: DashboardActivity) =
        activity.categoryWiseList.associate { c -> c.categories.category_name to c.formulasList.map { it.id } }

    @Test
    fun startPairsShippedCategoriesWithTheirFormulas() {
        server.enqueue(MockResponse().setResponseCode(500))
        val activity = startDashboard { it.categoryWiseList.size == 4 }

        assertEquals(
            mapOf("Kinematics" to listOf("1", "2", "3"), "Laws of motion" to listOf("4", "5"),
                "Algebra" to listOf("6", "7"), "Trigonometry" to listOf("8", "9")),
            shown(activity))
        assertEquals(4, activity.dashboardAdapter.itemCount)
        // the JSON columns come back as objects
        val first = activity.categoryWiseList.first { it.categories.category_name == "Kinematics" }.formulasList[0]
        assertEquals(arrayListOf("u (m/s)", "a (m/s²)", "t (s)"), first.inputFields)
        assertEquals("$\$v = u + at$$", first.formulaDetails[0].latex)
        assertEquals(Parameter("$\$u$$", "Initial velocity (m/s)"), first.formulaDetails[0].parameters[1])
    }

    @Test
    fun syncAddsUpdatesAndDropsFormulasKeepingFavourites() {
        dao.update(dao.getFormula("1").copy(isFavourite = true))
        // The server sends the shipped formulas without 9, formula 1 changed, and a new one in a new category.
        val gson = Gson()
        val list = JsonArray()
        dao.getFormulas().filter { it.id != "9" }.forEach { item ->
            list.add(gson.toJsonTree(item).asJsonObject.apply {
                remove("formulaDetails"); remove("inputFields"); remove("isFavourite")
                if (item.id == "1") {
                    addProperty("cardName", "Velocity after time t")
                    addProperty("formula", "Final velocity\$v = u + a t\$v|Final speed (m/s)\nu|Start speed (m/s)")
                }
            })
        }
        list.add(JsonParser().parse("""{"id": 10, "ser_id": 10, "book": "Waves", "cardName": "Wave relations",
            "formula": "Wave speed${'$'}v = f\\lambda${'$'}Wave number${'$'}k = \\frac{2\\pi}{\\lambda}${'$'}",
            "inputVariables": "f\nλ ", "inputUnits": "Hz\n-", "resultVariables": "v", "resultUnits": "m/s",
            "resultCalculationJavascript": "f*λ", "calculationSheetHint": ""}"""))
        // One input variable but two unit lines
        list.add(JsonParser().parse("""{"id": 11, "ser_id": 11, "book": "Waves", "cardName": "Period",
            "formula": "Period${'$'}T = 1/f${'$'}", "inputVariables": "f", "inputUnits": "Hz\ns",
            "resultVariables": "T", "resultUnits": "s", "resultCalculationJavascript": "1/f", "calculationSheetHint": ""}"""))
        server.enqueue(MockResponse().setBody(JsonObject().apply { add("Formulas", list) }.toString()))
        // The merge runs before the dashboard observes the database, so no refresh lands between its writes.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }

        val activity = startDashboard { shown(it)["Waves"] == listOf("10", "11") }

        assertTrue(server.takeRequest().path!!.startsWith("/macros/echo?"))
        assertEquals(
            mapOf("Kinematics" to listOf("1", "2", "3"), "Laws of motion" to listOf("4", "5"),
                "Algebra" to listOf("6", "7"), "Trigonometry" to listOf("8"), "Waves" to listOf("10", "11")),
            shown(activity))
        assertEquals(listOf("1", "10", "11", "2", "3", "4", "5", "6", "7", "8"), dao.getFormulas().map { it.id }.sorted())

        val changed = dao.getFormula("1")
        assertEquals("Velocity after time t", changed.cardName)
        assertTrue(changed.isFavourite)
        assertEquals(arrayListOf(FormulaDescription("Final velocity", "$\$v = u + a t$$", arrayListOf(
            Parameter("$\$v$$", "Final speed (m/s)"), Parameter("$\$u$$", "Start speed (m/s)")))), changed.formulaDetails)
        assertEquals(arrayListOf("u (m/s)", "a (m/s²)", "t (s)"), changed.inputFields)

        val added = dao.getFormula("10")
        assertEquals(false, added.isFavourite)
        assertEquals(arrayListOf(
            FormulaDescription("Wave speed", "$\$v = f\\lambda$$", arrayListOf()),
            FormulaDescription("Wave number", "$\$k = \\frac{2\\pi}{\\lambda}$$", arrayListOf())), added.formulaDetails)
        assertEquals(arrayListOf("f (Hz)", "λ"), added.inputFields)
        assertEquals(arrayListOf("f"), dao.getFormula("11").inputFields)
    }

    @Test
    fun userPreferencesRoundTrip() {
        assertNull(UserSharedPreferences.fetchAuth())
        assertNull(UserSharedPreferences.fetchEmailId())
        val done = mutableListOf<Boolean>()
        UserSharedPreferences.saveAuth("token-1") { done.add(it) }
        UserSharedPreferences.saveAccountId("acc-2") { done.add(it) }
        UserSharedPreferences.saveUserName("Ada") { done.add(it) }
        UserSharedPreferences.saveEmailId("ada@example.org") { done.add(it) }
        assertEquals(listOf(true, true, true, true), done)
        assertEquals(listOf("token-1", "acc-2", "Ada", "ada@example.org"), listOf(
            UserSharedPreferences.fetchAuth(), UserSharedPreferences.fetchAccountId(),
            UserSharedPreferences.fetchUserName(), UserSharedPreferences.fetchEmailId()))
    }

    @Test
    fun copyAppDbLeavesTheDatabaseInFiles() {
        server.enqueue(MockResponse().setResponseCode(500))
        val activity = startDashboard { it.categoryWiseList.size == 4 }
        dao.update(dao.getFormula("4").copy(isFavourite = true))

        activity.copyAppDbToDownloadFolder(activity)

        val copy = SQLiteDatabase.openDatabase(File(activity.filesDir, "formulas.db").path, null, SQLiteDatabase.OPEN_READWRITE)
        copy.rawQuery("SELECT (SELECT count(*) FROM categories), (SELECT count(*) FROM formulas)," +
                " (SELECT group_concat(id) FROM formulas WHERE is_favourite = 1)", null).use {
            it.moveToFirst()
            assertEquals(listOf("4", "9", "4"), listOf(it.getString(0), it.getString(1), it.getString(2)))
        }
        copy.close()
    }
}
