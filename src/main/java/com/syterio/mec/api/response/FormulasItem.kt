package com.syterio.mec.api.response

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * One row of the `formulas` table and one formula of the server's list. The constructor order is
 * the one FormulasDao_Impl and CategoryDao_Impl call. inputVariables, inputUnits, resultVariables,
 * resultUnits and resultCalculationJavascript hold one entry per line.
 */
@Parcelize
data class FormulasItem(
    val cardDetails: String?,
    val calculationSheetHint: String,
    val presentationFront: String?,
    val inputVariables: String,
    val inputUnits: String,
    var inputFields: ArrayList<String>?,
    val calculationSheetBack: String?,
    val formula: String,
    var formulaDetails: ArrayList<FormulaDescription>,
    val type: String?,
    val remarks: String?,
    val book: String,
    val wikipediaLink: String?,
    val resultUnits: String,
    val id: String,
    val ser_id: Int,
    val resultCalculationJavascript: String,
    val resultVariables: String,
    val cardName: String,
    var isFavourite: Boolean
) : Parcelable
