/*
 * Checks the disclaimer screen. Online, its privacy title opens the privacy notice page, and
 * offline it shows only the no-internet dialog. The left icon finishes the activity. The file also
 * holds shownAlertMessage and NO_INTERNET, which the other screens tests in this package use.
 */
package com.syterio.mec.screens

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.syterio.mec.R
import com.syterio.mec.TestSupport.goOffline
import com.syterio.mec.disclaimer.DisclaimerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Message of the alert dialog on screen (BaseActivity.showDialog and friends), or null. Shared by the screens tests. */
fun shownAlertMessage(): String? {
    // Idling first lets a dialog posted by the last click appear before it is looked up.
    ShadowLooper.idleMainLooper()
    val dialog = ShadowDialog.getLatestDialog() as? AlertDialog ?: return null
    // A dismissed dialog can still be the latest one, so only a showing dialog yields its message
    // text.
    return if (dialog.isShowing) dialog.findViewById<TextView>(android.R.id.message)?.text?.toString() else null
}

/**
 * The text the tests expect in the no-internet dialog.
 */
const val NO_INTERNET = "Please check your internet connection and try again."

@RunWith(RobolectricTestRunner::class)
class DisclaimerActivityTest {

    @Test
    fun privacyTitleOpensNoticeAndBackFinishes() {
        val activity = Robolectric.buildActivity(DisclaimerActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.txt_data_privacy_title).performClick()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(activity.getString(R.string.privacy_notice_url), view.dataString)

        // Checked before the tap, so the assertion below shows that the icon finished the
        // activity, not setup.
        assertFalse(activity.isFinishing)
        activity.findViewById<android.view.View>(R.id.img_left_icon_disclaimer).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlinePrivacyTitleShowsDialogInstead() {
        goOffline()
        val activity = Robolectric.buildActivity(DisclaimerActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.txt_data_privacy_title).performClick()
        assertEquals(NO_INTERNET, shownAlertMessage())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
