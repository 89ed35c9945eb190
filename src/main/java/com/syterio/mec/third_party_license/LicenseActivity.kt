/*
 * Shows the third-party licences screen, whose layout it supplies through getLayoutResourceId as a
 * BaseActivity subclass; the left icon in that layout closes it, and the dashboard opens it
 * through openMe.
 */
package com.syterio.mec.third_party_license

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.syterio.mec.R
import com.syterio.mec.base.BaseActivity
import com.syterio.mec.dashboard.DashboardActivity

/**
 * Lists the third-party libraries the app uses with their licences.
 */
class LicenseActivity : BaseActivity() {

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_license
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.img_left_icon_license).setOnClickListener { finish() }
    }

    companion object {
        fun openMe(activity: DashboardActivity) {
            activity.startActivity(Intent(activity, LicenseActivity::class.java))
            // Passing 0 for both animations opens the screen with no transition.
            activity.overridePendingTransition(0, 0)
        }
    }
}
