/*
 * Asks the user to confirm a message with OK or cancel. The message is kept in the arguments
 * bundle, and the caller registers a ConfirmListener through setListener. OK calls onConfirmed
 * with this fragment, while cancel only dismisses the dialog.
 */
package com.zallalor.android.laizhan.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zallalor.android.laizhan.R;

public class ConfirmDialogFrag extends DialogFragment {

    private static final String KEY_MESSAGE = "ConfirmDialogFrag:msg";

    /**
     * A plain field that is not part of the arguments, so it stays null until setListener is
     * called, and that includes after the system recreates the fragment.
     */
    ConfirmListener mListener;

    public static interface ConfirmListener {
        void onConfirmed(ConfirmDialogFrag frag);
    }

    public static ConfirmDialogFrag newInstance(String message) {
        ConfirmDialogFrag frag = new ConfirmDialogFrag();
        Bundle b = new Bundle();
        b.putString(KEY_MESSAGE, message);
        frag.setArguments(b);
        return frag;
    }

    public void setListener(ConfirmListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(KEY_MESSAGE))
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, OK only closes the dialog.
                        if (mListener != null) {
                            mListener.onConfirmed(ConfirmDialogFrag.this);
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
    }
}
