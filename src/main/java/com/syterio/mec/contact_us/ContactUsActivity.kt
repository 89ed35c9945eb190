/*
 * Shows the contact screen. Its back icon closes the screen, and each of its three links first
 * checks connectivity and shows the no-internet dialog instead when offline. The email link goes
 * through the privacy dialog from BaseActivity and opens a send chooser only after OK. The two web
 * links open fixed URLs through ACTION_VIEW.
 */
package com.syterio.mec.contact_us

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.syterio.mec.R
import com.syterio.mec.base.BaseActivity
import com.syterio.mec.dashboard.DashboardActivity
import com.syterio.mec.utils.InternetDialog

class ContactUsActivity : BaseActivity(), InternetDialog.OnDialogFragmentClickListener {
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_contact_us
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)

        // Finishing is enough to go back, since openMe starts this screen on top of the dashboard
        // without clearing it.
        findViewById<ImageView>(R.id.img_left_icon_contact_us).setOnClickListener {
            finish()
        }


        findViewById<TextView>(R.id.txt_send_email).setOnClickListener {
            if (!isNetworkAvailable()) {
                showDialog(getString(R.string.no_internet_title), getString(R.string.no_internet_connection))
                return@setOnClickListener
            }

            // This lambda runs only when the user presses OK in the privacy dialog; CANCEL leaves
            // the screen as it is.
            showPrivacyAlertDialog{
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.type = "plain/text"
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("apps@vendor.example"))
                // A chooser with an empty title lets the user pick any app that handles
                // ACTION_SEND for the prefilled recipient.
                startActivity(
                    Intent.createChooser(
                        emailIntent,
                        ""
                    )
                )
            }
        }


        findViewById<TextView>(R.id.txt_data_privacy).setOnClickListener {
            if (!isNetworkAvailable()) {
                showDialog(getString(R.string.no_internet_title), getString(R.string.no_internet_connection))
                return@setOnClickListener
            }

            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse("https://www.vendor.example/en/seals/gdpr"))
            startActivity(intent)
        }

        findViewById<TextView>(R.id.txt_visit_web).setOnClickListener {
            if (!isNetworkAvailable()) {
                showDialog(getString(R.string.no_internet_title), getString(R.string.no_internet_connection))
                return@setOnClickListener
            }

            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse("https://www.vendor.example/en/seals"))
            startActivity(intent)
        }

    }

    override fun onOkClicked() {

    }

    companion object{
        /**
         * Passing zero for both the enter and exit animations makes the switch from the dashboard
         * happen without a transition.
         */
        fun openMe(activity: DashboardActivity) {
            val intent = Intent(activity, ContactUsActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(0, 0)
        }
    }
}
