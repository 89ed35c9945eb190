/*
 * Room type converters that store formula description lists and string lists as Gson JSON text and
 * read them back.
 */
package com.syterio.mec.database

import android.text.TextUtils

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syterio.mec.api.response.FormulaDescription

class Converters {

    @TypeConverter
    fun formulaDescriptionToJson(fd: ArrayList<FormulaDescription>?): String {
        // A null list is stored as an empty string, while an empty list becomes "[]" and reads
        // back as an empty list.
        if (fd != null) {
            return Gson().toJson(fd)
        }
        return ""
    }

    @TypeConverter
    fun jsonToFormulaDescription(value: String?): ArrayList<FormulaDescription>? {

        // Null or empty text reads back as null, so a stored null round-trips to null.
        if (!TextUtils.isEmpty(value)) {
            // The anonymous TypeToken keeps the element type, so Gson builds FormulaDescription
            // objects.
            val type = object : TypeToken<ArrayList<FormulaDescription>>() {}.type
            return Gson().fromJson(value, type)
        }
        return null
    }

    @TypeConverter
    fun stringToJson(stringList: ArrayList<String>?): String {
        if (stringList != null) {
            return Gson().toJson(stringList)
        }
        return ""
    }

    @TypeConverter
    fun jsonToString(value: String?): ArrayList<String>? {

        if (!TextUtils.isEmpty(value)) {
            val type = object : TypeToken<ArrayList<String>>() {}.type
            return Gson().fromJson(value, type)
        }
        return null
    }
}
