/*
 * Provides stateless helpers for the UI. They map a category title to a drawable resource, convert
 * between dp and pixels, and wrap LaTeX text or a parameter list in HTML strings with fixed
 * colours and styling.
 */
package com.syterio.mec.utils

import android.content.Context

import com.syterio.mec.R
import com.syterio.mec.api.response.Parameter

class Utils {
    companion object{
        fun getCategoryDrawableSmallId(book: String): Int{
            // Only leading and trailing whitespace is trimmed, and matching is exact and
            // case-sensitive, so inner spacing counts: the gases entry only matches with two
            // spaces before "of".
            return when(book.trim()){
                "Kinematics" -> R.drawable.ic_kinematic
                "Laws of motion" -> R.drawable.ic_laws_of_motion
                "Work Energy Power" -> R.drawable.ic_work_energy
                "Gravitation" -> R.drawable.ic_gravitation
                "Algebra" -> R.drawable.ic_algebra
                "Actuator" -> R.drawable.ic_actuator
                "Bearing" -> R.drawable.ic_bearing
                "Kinetic theory  of Gases" -> R.drawable.ic_kinetic_theory
                "Thermodynamics" -> R.drawable.ic_thermodymamics
                "Fluid Power" -> R.drawable.ic_fluid_power
                "Kinetic Energy" -> R.drawable.ic_kinetic_energy
                "Properties of Solid and Liquid" -> R.drawable.ic_properties_of_solid_liquid
                "Waves and Sound" -> R.drawable.ic_waves_sound
                "Rotational Motion" -> R.drawable.ic_rotational_motion
                "Trigonometry" -> R.drawable.ic_trigonometry
                "Oscillations" -> R.drawable.ic_oscillations
                // unknown categories fall back to the actuator icon
                else -> R.drawable.ic_actuator
            }
        }

        fun convertDpToPixel(dp: Float, context: Context): Float {
            // Android's baseline density is 160 dpi, so at densityDpi 480 the factor is 3 and 10
            // dp becomes 30 px.
            return  dp * (context.resources.displayMetrics.densityDpi / 160f)
        }

        fun convertPixelsToDp(px: Float, context: Context): Float{
            // This is the inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp.
            return  px / (context.resources.displayMetrics.densityDpi / 160f)

        }

        fun getCenteredString(latex: String) : String {
            return "<html><body style = \"width: 100%;\"><div style = \" white-space: nowrap;text-align : center;\"><font color =#292929>" + latex.trim() + "</font></div></body> </html>"
        }

        fun getStartString(latex: String) : String {
            // Unlike getCenteredString, the input is not trimmed and no nowrap style is set, so
            // long content may wrap.
            return "<html><body style = \"text-align : left\"><font color =#292929>" + latex + "</font></body> </html>"
        }

        fun getParameterString(parameters: ArrayList<Parameter>) : String {
            var word = "<html><head><style type='text/css'>" + "@font-face{font-family:'LibreFranklinRegular';src:url('file:///android_asset/fonts/librefranklin_regular.ttf')}" +"}</style></head>" + "<body ><table>"
            parameters.forEach {
                // This rewrites symbolDesc on the caller's own Parameter objects rather than on
                // copies. The opening marker is replaced first, then every "}" becomes the closing
                // tags, so "m^{2}" turns into "m<sup><small>2</small></sup>".
                it.symbolDesc = it.symbolDesc.replace("^{", "<sup><small>")
                it.symbolDesc = it.symbolDesc.replace("}", "</small></sup>")
                word += "<tr><td style='color: #49b1bb; vertical-align: text-top'>" + it.symbol.trim() + "</td><td style = 'font-family:LibreFranklinRegular !important;padding-left:10px;color: #292929;font-size:14px;'>" + it.symbolDesc + "</td></tr>"
            }

            word += "</table></body></table>"
            return word
        }
    }
}
