package com.zallalor.android.laizhan.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.ui.MainActivity;

/**
 * Asked for when a job needs a signed-in user and there is none: offers to log in, like the
 * "account invalid" dialog.
 */
public class NoUserDialogFrag extends MainActivity.InvalidateDialogFrag {

    public static NoUserDialogFrag newInstance() {
        return new NoUserDialogFrag();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        dialog.setMessage(getString(R.string.dialog_msg_no_user_exist));
        return dialog;
    }
}
