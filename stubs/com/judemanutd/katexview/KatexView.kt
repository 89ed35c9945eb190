// Stand-in for the KatexView library's com.judemanutd.katexview.KatexView (not served): a WebView
// that shows the text it is given as HTML, without a LaTeX renderer.
package com.judemanutd.katexview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class KatexView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    fun setText(text: String) {
        // The app's assets (fonts) are reachable from the page
        loadDataWithBaseURL("file:///android_asset/", text, "text/html", "UTF-8", null)
    }
}
