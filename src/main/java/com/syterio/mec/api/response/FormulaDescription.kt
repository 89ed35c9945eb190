/*
 * Parcelable formula text with optional LaTeX and its list of Parameter explanations.
 */
package com.syterio.mec.api.response

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class FormulaDescription(var desc: String, var latex: String? = null, var parameters: ArrayList<Parameter>): Parcelable
