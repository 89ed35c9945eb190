/*
 * Runs the videos screen against a MockWebServer. The server answers the playlist path with the
 * current playlist response and gives 404 to everything else. setUp installs the dispatcher,
 * starts the server, creates Picasso's provider and points XMLUtils.videoApiUrl at the server, all
 * before any activity is built. startAndLoad builds the activity and waits until its newest
 * progress dialog closes. The tests then check the request's query, the rows the list shows and
 * the intent a tap starts, and what happens offline, on a server error and on an answer without
 * items.
 */
package com.syterio.mec.screens

import android.app.ProgressDialog
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import com.syterio.mec.R
import com.syterio.mec.TestSupport.goOffline
import com.syterio.mec.TestSupport.idleUntil
import com.syterio.mec.utils.XMLUtils
import com.syterio.mec.videos.VideosActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VideosActivityTest {

    private val server = MockWebServer()
    /**
     * The dispatcher reads this at each request, so a test can replace it before starting an
     * activity; it defaults to a 500.
     */
    private var playlist = MockResponse().setResponseCode(500)

    @Before
    fun setUp() {
        // The playlist at /v3/playlistItems; thumbnails and anything else get 404 (Picasso just fails).
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.requestUrl.encodedPath() == "/v3/playlistItems") playlist else MockResponse().setResponseCode(404)
        })
        server.start()
        // Android creates the manifest's providers at start, Robolectric does not: Picasso.get() needs its own.
        Robolectric.buildContentProvider(PicassoProvider::class.java).create()
        XMLUtils.videoApiUrl = server.url("/v3/").toString()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Builds one playlist item as JSON. With thumbs false the thumbnails object is left out, and
     * the list test expects such an item to get no row.
     */
    private fun item(title: String, id: String, thumbs: Boolean) = """{"snippet":{"title":"$title","description":"d",""" +
        (if (thumbs) """"thumbnails":{"high":{"url":"${server.url("/$id.jpg")}"}},""" else "") +
        """"resourceId":{"videoId":"$id"}}}"""

    private fun startAndLoad(): Pair<VideosActivity, ListView> {
        val activity = Robolectric.buildActivity(VideosActivity::class.java).setup().get()
        // last() picks the newest progress dialog, because a second startAndLoad in the same test
        // leaves the first one in the shown list.
        val loading = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>().last()
        idleUntil { !loading.isShowing }
        return activity to activity.findViewById(R.id.list)
    }

    @Test
    fun playlistListsTitlesAndTapPlaysThatVideo() {
        playlist = MockResponse().setBody("""{"items":[${item("Video A", "abc123", true)},""" +
            "${item("No thumbs", "zzz", false)},${item("Video B", "def456", true)}]}")
        val (activity, list) = startAndLoad()

        val url = server.takeRequest().requestUrl
        // The playlist id and key must come from the app's string resources.
        assertEquals(activity.getString(R.string.playlist_id), url.queryParameter("playlistId"))
        assertEquals(activity.getString(R.string.developer_key), url.queryParameter("key"))
        assertEquals("snippet", url.queryParameter("part"))

        // Three items were sent but only the two with thumbnails become rows; the wait lets the
        // list lay them out.
        idleUntil { list.childCount == 2 }
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.videotitle).text.toString() }
        assertEquals(listOf("Video A", "Video B"), titles)

        // Position 1 is the second row, so the intent must carry the id of Video B in its v
        // parameter.
        list.performItemClick(list.getChildAt(1), 1, 1)
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, play.action)
        assertEquals("def456", play.data!!.getQueryParameter("v"))
    }

    @Test
    fun offlineShowsNoInternetDialogWithoutRequest() {
        goOffline()
        val (_, list) = startAndLoad()
        // Waits for the alert, which may not yet be up when loading ends.
        idleUntil { shownAlertMessage() != null }
        assertEquals("Please check your internet connection and try again.", shownAlertMessage())
        // Zero requests shows the connection check happens before any call to the server.
        assertEquals(0, server.requestCount)
        assertNull(list.adapter)
    }

    @Test
    fun serverErrorLeavesListEmptyWithoutDialog() {
        // XMLUtils answers "Can't connect to server: HTTP 500"; the activity drops it: no rows, no dialog.
        val (_, list) = startAndLoad()
        // Exactly one request, the playlist call, answered by the default 500.
        assertEquals(1, server.requestCount)
        assertNull(list.adapter)
        assertEquals(0, list.childCount)
        assertNull(shownAlertMessage())

        // An answer without an items array (an API error) gives an empty list as well
        playlist = MockResponse().setBody("""{"error":{"code":403,"message":"quota"}}""")
        val (_, emptied) = startAndLoad()
        // Here the adapter is set but holds no rows, unlike the 500 case above, where it stays
        // null.
        assertEquals(0, emptied.adapter.count)
    }
}
