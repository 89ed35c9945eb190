package com.syterio.mec.dashboard

/**
 * Store search link whose query and apps category are already URL-encoded, with %20 for spaces.
 */
const val CHECK_OUT_OTHER_APPS_ADD = "https://play.google.com/store/search?q=Example%20Vendor%20apps&c=apps"
