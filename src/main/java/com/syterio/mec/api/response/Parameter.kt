/*
 * Parcelable pair of a formula symbol and its text description.
 */
package com.syterio.mec.api.response

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class Parameter (var symbol: String, var symbolDesc: String): Parcelable
