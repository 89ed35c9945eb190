/*
 * Parcelable response root; Gson fills formulas from the JSON key Formulas and leaves it null if
 * absent.
 */
package com.syterio.mec.api.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class FormulasList(
    @SerializedName("Formulas")
    var formulas: ArrayList<FormulasItem>?) : Parcelable
