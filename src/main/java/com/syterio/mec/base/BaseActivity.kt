/*
 * Gives the app's activities shared behavior. Subclasses supply a layout id that onCreate
 * inflates, and ViewPump wraps each activity's base context. One progress dialog is created by
 * showProgress, reused by later calls, and dismissed by hideProgress and onDestroy. Other helpers
 * show plain alert dialogs, a privacy dialog whose message holds a tappable link, a connectivity
 * check and a switch that makes the window ignore touches. The privacy text comes from three
 * lazily read strings and a color: the clickable substring inside the full note gets a URL span
 * and a color span.
 */
package com.syterio.mec.base

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.syterio.mec.R
import io.github.inflationx.viewpump.ViewPumpContextWrapper

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Stays null until the first showProgress call, then is reused. Dismissal keeps the instance,
     * so later calls only change the message and show it again.
     */
    private var progressDialog: ProgressDialog?= null

    /**
     * Read from resources on first access rather than at construction, because the activity has no
     * base context yet at construction. NONE mode skips locking, so these values should only be
     * read on the main thread.
     */
    val fullString: String by lazyString(this, R.string.gdpr_note)
    val clickable: String by lazyString(this, R.string.clickable_string)
    val url: String by lazyString(this, R.string.privacy_notice_url)
    val backgroundColour: Int by lazyColor(this, R.color.app_default_color)
    fun lazyString(context: Context, @StringRes stringResId: Int) =
        lazy(LazyThreadSafetyMode.NONE) { context.getString(stringResId) }

    fun lazyColor(context: Context, @ColorRes colorResId: Int) =
        lazy(LazyThreadSafetyMode.NONE) { ResourcesCompat.getColor(context.resources, colorResId, context.theme) }

    protected abstract fun getLayoutResourceId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResourceId())
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets ViewPump intercept view inflation for every activity that
        // extends this class.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    fun showDialog(title: String, message: String) {
        // Any exception while building or showing the dialog is swallowed, so a failed call shows
        // nothing.
        try {
            val alertDialogBuilder = androidx.appcompat.app.AlertDialog.Builder(this,R.style.AlertDialogTheme)
            val foreColorSpan = ForegroundColorSpan(this.resources.getColor(R.color.app_black_color))
            val spanTitle = SpannableStringBuilder(title)
            spanTitle.setSpan(foreColorSpan, 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            alertDialogBuilder.setTitle(spanTitle)
            alertDialogBuilder.setMessage(message)
            // The dialog cannot be cancelled, so only the OK button closes it; its handler does
            // nothing beyond the default dismissal.
            alertDialogBuilder.setCancelable(false)


            alertDialogBuilder.setPositiveButton("OK") { _, _ ->

            }

            val alertDialog = alertDialogBuilder.create()
            alertDialog.show()
        } catch (e: Exception) {
        }
    }

    fun showProgress(message: String) {
        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(this,R.style.MyAlertDialogStyle)
                progressDialog?.setMessage(message)
                progressDialog?.setCancelable(false)
                progressDialog?.show()
            } else {
                progressDialog?.setMessage(message)
                progressDialog?.show()
            }
        } catch (e: java.lang.Exception) {
        }
    }

    fun hideProgress() {
        progressDialog?.dismiss()
    }

    fun showAlertDialog(message: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage(message)
        alertDialog.setPositiveButton("OK", object : DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {

            }

        })

        alertDialog.show()
    }
    fun showPrivacyAlertDialog(completionHandler: () -> Unit) {
        val alertDialogBuilder =
             AlertDialog.Builder(this,R.style.AlertDialogTheme)

        alertDialogBuilder.setPositiveButton("OK") { _, _ ->
            // Perform the action when "OK" is clicked
            completionHandler()
        }
        alertDialogBuilder.setNegativeButton("CANCEL") { _, _ ->
        }

        // A placeholder message is needed because AlertDialog only creates its message TextView
        // when a message is set. It is replaced after show(), once findViewById can find that
        // view.
        alertDialogBuilder.setMessage("hello")
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()

        val messageTextView = alertDialog.findViewById<TextView>(android.R.id.message)
        messageTextView?.apply {
            // LinkMovementMethod makes the URL span respond to taps. If clickable does not occur
            // in fullString, the text becomes null.
            text = buildFormattedText()
            movementMethod =  LinkMovementMethod.getInstance()
        }
    }

    fun buildFormattedText(): SpannableStringBuilder? {
        // Example: with fullString "Read our privacy notice" and clickable "privacy notice", start
        // is 9 and end is 23. An indexOf result of -1 maps to null.
        val start: Int? = fullString.indexOf(clickable).takeIf { it >= 0 }
        return start?.let { createSpans(it, start + clickable.length) }
    }

    private fun createSpans(start: Int, end: Int): SpannableStringBuilder {
        return SpannableStringBuilder(fullString).apply {
            // Both spans cover the same [start, end) range. EXCLUSIVE_EXCLUSIVE keeps them from
            // spreading to text inserted at either edge.
            setSpan(URLSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(backgroundColour), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun setSpans(setSpan: (Any) -> Unit) {
        setSpan(URLSpan(url))
        setSpan(ForegroundColorSpan(backgroundColour))
    }

    fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        // Null means there is no default network. A network that exists but is not yet connected
        // also counts as unavailable.
        return activeNetwork != null && activeNetwork.isConnected
    }

    override fun onDestroy() {
        super.onDestroy()
        hideProgress()
    }

    fun blockTheScreen() {
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touch input until clearBlockTheScreen
        // removes the flag. Calls do not nest, so one clear undoes any number of blocks.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    fun clearBlockTheScreen() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }


}
