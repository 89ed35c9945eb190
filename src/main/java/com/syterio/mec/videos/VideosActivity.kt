/*
 * Shows a list of videos from a playlist that is fetched in the background, and opens the tapped
 * video in the YouTube app. onCreate calls initUI, which builds a spinner dialog, starts the
 * LoadYoutubeVideoData task and wires up list taps. The task shows the spinner, downloads the
 * playlist text through XMLUtils when the network is up, then wraps that text in a VideosAdapter
 * and binds it to the list. A tap looks up its row in the shared VideosAdapter.mylist, so taps
 * only work once that list is filled. Cancelling the spinner cancels the task.
 */
package com.syterio.mec.videos

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.widget.ImageView
import android.widget.ListView

import androidx.appcompat.app.AlertDialog

import com.google.android.youtube.player.YouTubeIntents
import com.syterio.mec.R
import com.syterio.mec.base.BaseActivity
import com.syterio.mec.dashboard.DashboardActivity
import com.syterio.mec.utils.InternetDialog
import com.syterio.mec.utils.XMLUtils

class VideosActivity : BaseActivity(), InternetDialog.OnDialogFragmentClickListener   {

    private lateinit var videoAdapter: VideosAdapter
    private lateinit var myProgressDialog: ProgressDialog
    private lateinit var async:LoadYoutubeVideoData

    companion object {
        /**
         * Starts this screen with no transition animation, because overridePendingTransition(0,0)
         * clears both the enter and exit animations.
         */
        fun openMe(activity: DashboardActivity){
            activity.startActivity(Intent(activity, VideosActivity::class.java))
            activity.overridePendingTransition(0,0)
        }
    }

    /**
     * Callback for the InternetDialog OK button; it closes this screen.
     */
    override fun onOkClicked() {
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videos)
        initUI()
    }

    private fun initUI(){
        findViewById<ImageView>(R.id.img_left_icon_videos).setOnClickListener {
            finish()
        }
        // The dialog must exist before async.execute(), because onPreExecute runs at once on the
        // calling thread and shows it.
        myProgressDialog = ProgressDialog(this@VideosActivity, R.style.MyAlertDialogStyle)
        myProgressDialog.setMessage(resources.getString(R.string.loading))
        myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        val listView = findViewById<ListView>(R.id.list)
        listView.setTextFilterEnabled(true)
        async = LoadYoutubeVideoData()
        async.execute()
        // The tap position indexes VideosAdapter.mylist directly, and the MEDIAURL value is passed
        // as the video id; the two true flags ask for fullscreen playback and for the player to
        // close when the video ends.
        findViewById<ListView>(R.id.list).setOnItemClickListener { parent, view, position, id ->
            try {
                if (YouTubeIntents.canResolvePlayVideoIntent(this@VideosActivity)) {
                    startActivity(YouTubeIntents.createPlayVideoIntentWithOptions(this@VideosActivity, VideosAdapter.mylist[position]["MEDIAURL"], true, true))
                } else {
                    startActivity(YouTubeIntents.createPlayVideoIntentWithOptions(this@VideosActivity, VideosAdapter.mylist[position]["MEDIAURL"], true, true))
                }
            } catch (e: Exception) {

            }
        }

        findViewById<ListView>(R.id.list).isSmoothScrollbarEnabled = true
        myProgressDialog.setCancelable(true)
        // Cancelling the loading dialog also stops the playlist download
        myProgressDialog.setOnCancelListener { dialogInterface ->
            if (dialogInterface != null) {
                // Passing true interrupts the worker thread, and a cancelled AsyncTask calls
                // onCancelled instead of onPostExecute, so the adapter is never bound.
                async.cancel(true)
            }
        }
    }


    override fun onPause() {
        super.onPause()
        // Hides the spinner whenever the screen leaves the foreground, even mid-load; the task
        // keeps running and can still bind the list later.
        myProgressDialog.dismiss()
    }

    /**
     * Builds a non-cancellable no-network alert, so the user must press OK, which opens the
     * dashboard and closes this screen.
     */
    fun createDialog(mcontext: Context) {

        val builder = AlertDialog.Builder(mcontext, R.style.AlertDialogTheme)
        builder.setTitle(mcontext.resources.getString(R.string.no_network_available))
        builder.setCancelable(false)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
                    val intent = Intent(this@VideosActivity, DashboardActivity::class.java)
                    startActivity(intent)
                    finish()
                }
        val alert = builder.create()
        alert.show()
    }


    private inner class LoadYoutubeVideoData : AsyncTask<Void, Void, Boolean>() {

        /**
         * Set only on the network branch of doInBackground; onPostExecute reads it only when the
         * result is true, so it is always initialised when read.
         */
        lateinit var jsonPlayList:String

        override fun doInBackground(vararg params: Void): Boolean? {
            if (this@VideosActivity != null) {
                jsonPlayList = if (isNetworkAvailable()) {
                    XMLUtils.getTSSVideoPlayList( getString(R.string.developer_key),getString(R.string.playlist_id))
                } else {
                    // doInBackground runs on a worker thread, so the dialog is posted to the UI
                    // thread; returning false leaves the list empty.
                    runOnUiThread {
                        val title = getString(R.string.no_internet_title)
                        val body = getString(R.string.no_internet_connection)
                        showDialog(title,body)
                    }
                    return false
                }
                return true
            }

            return false
        }

        override fun onPreExecute() {
            myProgressDialog.show()
        }

        override fun onCancelled() {

        }


        override fun onPostExecute(result: Boolean?) {
            if (isCancelled) {
                return
            }
            if (this@VideosActivity != null) {
                if (result!!) {
                    // A response containing "Can't connect to server" is treated as an error and
                    // not bound, but the spinner is still dismissed below.
                    if (!jsonPlayList.contains("Can't connect to server")) {
                        videoAdapter = VideosAdapter(this@VideosActivity, jsonPlayList)
                        findViewById<ListView>(R.id.list).setAdapter(videoAdapter)
                    }
                }
            }
            myProgressDialog.dismiss()
            super.onPostExecute(result)

        }
    }

    /**
     * Returns the same layout that onCreate sets, as this BaseActivity override requires.
     */
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_videos
    }
}
