/*
 * Starts the app's launcher activity under Robolectric with native graphics, waits until the
 * dashboard grid has rows, then prints their texts and saves a picture of the whole window. main
 * runs the class through JUnitCore and turns the outcome into the process exit code. start first
 * points both API base URLs at this machine before anything is launched.
 */
package com.syterio.mec

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.syterio.mec.api.MEC_API
import com.syterio.mec.utils.XMLUtils
import java.io.File
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The start: runs the app under Robolectric as a phone would (MecApplication from the manifest, the
 * MAIN/LAUNCHER activity), prints the category names of the dashboard grid and writes
 * target/dashboard.png. Not a test: main() hands this class to Robolectric's runner.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // The servers are not reachable here: point both settings at this machine.
        MEC_API.baseUrl = "http://127.0.0.1:9/"
        XMLUtils.videoApiUrl = "http://127.0.0.1:9/"
        val context = RuntimeEnvironment.getApplication()
        // The launcher activity is taken from the manifest and loaded by name, so the run follows
        // whichever class is declared there; the !! calls throw if none is declared.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume and gives it a visible
        // window, so the grid view exists before the polling below.
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerViewForCategory)
        // Polls for at most 20 s: each pass runs the queued main-looper work, then sleeps 50 ms so
        // background threads can post their results; if the deadline passes first, the grid may
        // still be empty and so may the printed names.
        val deadline = System.currentTimeMillis() + 20_000
        while (grid.childCount == 0 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        val names = mutableListOf<String>()
        collectTexts(grid, names)
        println("Dashboard categories: " + names.joinToString(", "))

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The mec.buildDir system property picks the folder, with "target" relative to the working
        // directory as the fallback; FileOutputStream throws if that folder does not exist.
        val png = File(System.getProperty("mec.buildDir", "target"), "dashboard.png")
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen picture: " + png.absolutePath)
    }

    /**
     * Searches depth-first, so the names come out in view order; blank TextViews are skipped, but
     * containers are always searched.
     */
    private fun collectTexts(view: View, out: MutableList<String>) {
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Running start as a JUnit test lets the Robolectric runner set up the Android
            // environment; each failure's stack trace is printed, and any failure makes the exit
            // code 1.
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
