/*
 * Parcelable value holding one category name, passable between Android components.
 */
package com.syterio.mec.api.response

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class Categories(val category_name:String): Parcelable
