/*
 * Builds an alert with no buttons that tells the user a formula was added to or removed from the
 * favourites. newInstance stores the card name and the removed flag in the fragment's arguments,
 * and onCreateDialog reads them back from there, so a recreated fragment shows the same message.
 */
package com.syterio.mec.utils

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.syterio.mec.R

/**
 * Says that a formula was added to or removed from the favourites. It has no button: the host
 * dismisses it.
 */
class FavouriteDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // The flag picks the string and the card name fills its placeholder, so "Law of cosines"
        // with false gives "Law of cosines was added to your favourites."
        val text = if (args.getBoolean(ARG_REMOVED)) R.string.favourite_removed else R.string.favourite_added
        return AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setMessage(getString(text, args.getString(ARG_CARD_NAME)))
            .create()
    }

    companion object {
        private const val ARG_CARD_NAME = "cardName"
        private const val ARG_REMOVED = "isFavouriteRemoved"

        fun newInstance(cardName: String, isFavouriteRemoved: Boolean): FavouriteDialog {
            val dialog = FavouriteDialog()
            dialog.arguments = Bundle().apply {
                putString(ARG_CARD_NAME, cardName)
                putBoolean(ARG_REMOVED, isFavouriteRemoved)
            }
            return dialog
        }
    }
}
