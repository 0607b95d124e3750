/*
 * Shows a plain message dialog whose only button dismisses it. The message travels in the
 * fragment's arguments bundle, so it is still there when the system recreates the fragment and
 * onCreateDialog runs again.
 */
package com.zallalor.android.laizhan.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.zallalor.android.laizhan.R;

public class AlertDialogFrag extends DialogFragment {

    private static final String KEY_MESSAGE = "FragmentAlertDialog:msg";

    /**
     * Builds the fragment and shows it in the given FragmentManager under the tag "alert".
     */
    public static void showAlert(FragmentManager fm, String message) {
        AlertDialogFrag dialog = AlertDialogFrag.newInstance(message);
        dialog.show(fm, "alert");
    }

    public static AlertDialogFrag newInstance(String message) {
        AlertDialogFrag frag = new AlertDialogFrag();
        Bundle b = new Bundle();
        b.putString(KEY_MESSAGE, message);
        frag.setArguments(b);
        return frag;
    }

    /**
     * Because the button listener is null, OK just closes the dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(KEY_MESSAGE))
                .setPositiveButton(R.string.btn_ok, null)
                .create();
    }
}
