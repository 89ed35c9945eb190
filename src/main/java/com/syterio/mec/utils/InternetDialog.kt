package com.syterio.mec.utils

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.syterio.mec.R

/**
 * A message with an OK button. OK closes the dialog and tells a hosting activity that implements
 * OnDialogFragmentClickListener.
 */
class InternetDialog : DialogFragment() {

    /**
     * Only the hosting activity is asked. A parent fragment is never told about OK.
     */
    interface OnDialogFragmentClickListener {
        fun onOkClicked()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // If the activity does not implement the listener, OK only closes the dialog, as
        // AlertDialog dismisses on any button.
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton(R.string.ok) { _, _ ->
                (activity as? OnDialogFragmentClickListener)?.onOkClicked()
            }
        // Without the flag there is no title, as for the favourites hint.
        if (args.getBoolean(ARG_NO_INTERNET)) {
            builder.setTitle(R.string.no_internet_title)
        }
        return builder.create()
    }

    companion object {
        private const val ARG_MESSAGE = "message"
        private const val ARG_NO_INTERNET = "isNoInternet"

        /**
         * isNoInternet puts the "No internet" title above the message; false shows the message
         * alone, as a hint.
         */
        fun newInstance(message: String, isNoInternet: Boolean): InternetDialog {
            // The arguments survive recreation of the fragment, so the message comes back after
            // rotation.
            val dialog = InternetDialog()
            dialog.arguments = Bundle().apply {
                putString(ARG_MESSAGE, message)
                putBoolean(ARG_NO_INTERNET, isNoInternet)
            }
            return dialog
        }
    }
}
