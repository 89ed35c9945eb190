/*
 * Persists four user strings (auth, account id, user name and email id) in the preferences that
 * PreferenceHelper.defaultPrefs returns for the MecApplication instance, each under its own key
 * constant. Every save writes one value with PreferenceHelper.set and then synchronously invokes
 * its completion handler, and every fetch reads the same key back with a null default. Each call
 * looks the preferences up again, so this object holds no state of its own, and a fetch returns
 * whatever the last save under that key wrote.
 */
package com.syterio.mec.utils

import com.syterio.mec.MecApplication

class UserSharedPreferences {
    companion object{
        const val USER_NAME_PREF_KEY = "USER_NAME_KEY"
        const val EMAIL_ID_PREF_KEY = "EMAIL_ID_KEY"
        const val AUTH_SHARED_PREF_KEY = "AUTH_KEY"
        const val ACCOUNT_SHARED_PREF_KEY = "ACCOUNT_ID_KEY"

        fun saveAuth(auth: String, completionHandler: (complete: Boolean) -> Unit){
            val pref = PreferenceHelper.defaultPrefs(MecApplication.getInstance())
            PreferenceHelper.set(pref, AUTH_SHARED_PREF_KEY, auth)
            // The handler is always passed true right after set returns, so no failure is ever
            // reported through it.
            completionHandler(true)
        }

        fun fetchAuth(): String?{
            val pref = PreferenceHelper.defaultPrefs(MecApplication.getInstance())
            // Because of the null default, callers get null until saveAuth has run at least once.
            return PreferenceHelper.get(pref, AUTH_SHARED_PREF_KEY, null)
        }
        fun saveAccountId(accountId: String, completionHandler: (complete: Boolean) -> Unit){
            val pref = PreferenceHelper.defaultPrefs(MecApplication.getInstance())
            PreferenceHelper.set(pref, ACCOUNT_SHARED_PREF_KEY, accountId)
            completionHandler(true)
        }

        fun fetchAccountId(): String?{
            val pref = PreferenceHelper.defaultPrefs(MecApplication.getInstance())
            return PreferenceHelper.get(pref, ACCOUNT_SHARED_PREF_KEY, null)
        }

        fun saveUserName(userName: String, completionHandler: (complete: Boolean) -> Unit){
            val pref = PreferenceHelper.defaultPrefs(MecApplication.getInstance())
            PreferenceHelper.set(pref, USER_NAME_PREF_KEY, userName)
            completionHandler(true)
        }

        fun fetchUserName(): String?{
            val pref = PreferenceHelper.defaultPrefs(MecApplication.getInstance())
            return PreferenceHelper.get(pref, USER_NAME_PREF_KEY, null)
        }

        fun saveEmailId(emailId: String, completionHandler: (complete: Boolean) -> Unit){
            val pref = PreferenceHelper.defaultPrefs(MecApplication.getInstance())
            PreferenceHelper.set(pref, EMAIL_ID_PREF_KEY, emailId)
            completionHandler(true)
        }

        fun fetchEmailId(): String?{
            val pref = PreferenceHelper.defaultPrefs(MecApplication.getInstance())
            return PreferenceHelper.get(pref, EMAIL_ID_PREF_KEY, null)
        }
    }
}
