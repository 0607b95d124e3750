/*
 * Shows an indeterminate progress dialog that the user cannot dismiss, with either the caller's
 * message or a default waiting text.
 */
package com.zallalor.android.laizhan.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zallalor.android.laizhan.R;

public class ProgressDialogFrag extends DialogFragment {

    private static final String KEY_MESSAGE = "ProgressDialogFrag:msg";

    public static ProgressDialogFrag newInstance() {
        return newInstance(null);
    }

    public static ProgressDialogFrag newInstance(String message) {
        ProgressDialogFrag frag = new ProgressDialogFrag();
        // A null message leaves the arguments unset, and onCreateDialog treats that as a request
        // for the default text.
        if (message != null) {
            Bundle b = new Bundle();
            b.putString(KEY_MESSAGE, message);
            frag.setArguments(b);
        }
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither back nor a touch outside closes the dialog, so the caller must dismiss the
        // fragment when the work ends.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // getArguments() is null when newInstance got no message, so it is checked before
        // containsKey.
        if (getArguments() != null && getArguments().containsKey(KEY_MESSAGE)) {
            dialog.setMessage(getArguments().getString(KEY_MESSAGE));
        } else {
            dialog.setMessage(getString(R.string.pls_waiting));
        }
        dialog.setIndeterminate(true);
        return dialog;
    }
}
