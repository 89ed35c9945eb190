/*
 * Screen showing the disclaimer. Its back icon closes it, and its privacy-notice title opens a web
 * page in an outside app when the network is up. Otherwise that title shows a no-internet dialog.
 */
package com.syterio.mec.disclaimer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.syterio.mec.R
import com.syterio.mec.base.BaseActivity
import com.syterio.mec.dashboard.DashboardActivity

class DisclaimerActivity : BaseActivity() {

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_disclaimer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_disclaimer)

        val imgHomeIcon = findViewById<ImageView>(R.id.img_left_icon_disclaimer)
        imgHomeIcon.setOnClickListener({ finish() })


        val txtDataPrivacyTitle = findViewById<TextView>(R.id.txt_data_privacy_title)
        txtDataPrivacyTitle.setOnClickListener({

            // Connectivity is checked first so the user gets a dialog instead of a page that
            // cannot load.
            if (!isNetworkAvailable()) {
                showDialog(getString(R.string.no_internet_title), getString(R.string.no_internet_connection))
            } else {
                val url = "https://www.company.example/en/seals/mobile-apps-privacy-notice"
                // ACTION_VIEW with an https Uri lets the system choose an app able to show the
                // page.
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
        })
    }

    companion object {
        /**
         * Starts this screen from the dashboard; overridePendingTransition(0, 0) turns off the
         * switch animation.
         */
        fun openMe(activity: DashboardActivity) {
            activity.startActivity(Intent(activity, DisclaimerActivity::class.java))
            activity.overridePendingTransition(0, 0)
        }
    }
}
