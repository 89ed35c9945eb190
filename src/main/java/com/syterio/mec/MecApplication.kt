/*
 * Application subclass that stores itself in a static field on startup and installs a ViewPump
 * interceptor. Through that interceptor, inflated views use the bundled Libre Franklin font unless
 * a view sets the fontPath attribute.
 */
package com.syterio.mec

import android.app.Application

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class MecApplication: Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        setUpAsDefaultFont()
    }

    private fun setUpAsDefaultFont() {
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/librefranklin_regular.ttf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )

    }

    companion object {

        /**
         * Assigned only in onCreate, so getInstance throws if called before the application has
         * been created.
         */
        private lateinit var instance: MecApplication

        fun getInstance(): MecApplication {
            return instance
        }
    }





}
