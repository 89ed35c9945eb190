/*
 * Drives the contact screen under Robolectric and checks which activity each tap starts. The email
 * entry first shows a privacy notice, and its OK opens a chooser around a send intent. The two
 * link entries open view intents, and offline every entry shows the no-internet dialog and starts
 * nothing. Each test builds its own activity with start(). Started intents are read from the
 * activity's shadow queue, where each nextStartedActivity call takes one intent off, so every
 * check sees only what the last action started.
 */
package com.syterio.mec.screens

import android.content.DialogInterface
import android.content.Intent
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.syterio.mec.R
import com.syterio.mec.TestSupport.goOffline
import com.syterio.mec.contact_us.ContactUsActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ContactUsActivityTest {

    private fun start() = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()

    /**
     * Taps the email entry and returns the newest alert, so it must follow a fresh start or the
     * closing of the previous dialog.
     */
    private fun privacyDialog(a: ContactUsActivity): AlertDialog {
        a.findViewById<TextView>(R.id.txt_send_email).performClick()
        // Idling runs any work the click posted, so the dialog exists before getLatestDialog reads
        // it.
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun emailShowsPrivacyNoticeThenChooserOnOk() {
        val a = start()
        // CANCEL closes the notice and sends nothing.
        privacyDialog(a).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Null here means the negative button started no activity at all.
        assertNull(shadowOf(a).nextStartedActivity)

        val dialog = privacyDialog(a)
        // The message is read as Spanned so its link span can be checked; single() below fails if
        // there are zero spans or several.
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text as Spanned
        assertEquals(a.getString(R.string.gdpr_note), message.toString())
        val link = message.getSpans(0, message.length, URLSpan::class.java).single()
        assertEquals(a.getString(R.string.privacy_notice_url), link.url)
        assertEquals(a.getString(R.string.clickable_string),
            message.subSequence(message.getSpanStart(link), message.getSpanEnd(link)).toString())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real send intent in EXTRA_INTENT, and only that inner intent
        // holds the recipient.
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        assertArrayEquals(arrayOf("apps@vendor.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }

    @Test
    fun privacyAndWebLinksOpenTheirPages() {
        val a = start()
        // Each pair is a view id and the exact data string its click must open; the started intent
        // is read straight after the click, without idling the looper.
        for ((id, url) in listOf(R.id.txt_data_privacy to "https://www.vendor.example/en/seals/gdpr",
                R.id.txt_visit_web to "https://www.vendor.example/en/seals")) {
            a.findViewById<TextView>(id).performClick()
            val view = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(url, view.dataString)
        }
    }

    @Test
    fun offlineEveryActionShowsDialogOnly() {
        // Offline mode is set before the activity is built.
        goOffline()
        val a = start()
        for (id in listOf(R.id.txt_send_email, R.id.txt_data_privacy, R.id.txt_visit_web)) {
            a.findViewById<TextView>(id).performClick()
            // shownAlertMessage idles the looper before reading, so the dialog checked is the one
            // from this click.
            assertEquals(NO_INTERNET, shownAlertMessage())
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Closing with OK before the next id keeps each pass's latest dialog its own, and
            // shows that OK starts nothing either.
            assertNull(shadowOf(a).nextStartedActivity)
        }
    }
}
