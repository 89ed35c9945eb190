package com.syterio.mec

import android.net.ConnectivityManager
import com.syterio.mec.database.MecDatabase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Shared by the tests: a fresh database per test, no network, and waiting for work that hops threads. */
object TestSupport {

    /** MecDatabase keeps its instance in a static field; each test gets a new app and so a new database. */
    fun resetDatabase() {
        // The field is read by reflection, so renaming INSTANCE breaks this at run time, not at
        // compile time.
        val field = MecDatabase::class.java.getDeclaredField("INSTANCE")
        field.isAccessible = true
        (field.get(null) as MecDatabase?)?.close()
        // The old instance is closed first so its connections are released before the reference is
        // dropped.
        field.set(null, null)
    }

    /** Takes the app offline: isNetworkAvailable() is false from now on. */
    fun goOffline() = shadowOf(RuntimeEnvironment.getApplication()
        .getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /** Runs the main looper until [done] holds, or fails after [millis]. */
    fun idleUntil(millis: Long = 10_000, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + millis
        while (!done()) {
            // The deadline is checked only when the condition is still false, so a condition
            // already true returns without waiting.
            check(System.currentTimeMillis() < deadline) { "timed out waiting" }
            ShadowLooper.idleMainLooper()
            // The sleep lets background threads post their results to the main looper.
            Thread.sleep(20)
        }
        // One last pass runs the work posted by whatever made the condition true.
        ShadowLooper.idleMainLooper()
    }
}
