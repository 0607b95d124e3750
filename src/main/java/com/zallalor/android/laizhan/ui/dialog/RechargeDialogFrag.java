/*
 * Tells the user that a recharge is needed and, if they press the recharge button, starts
 * RechargeActivity from the hosting activity; cancel only dismisses the dialog. The fragment takes
 * no arguments, so newInstance just creates it.
 */
package com.zallalor.android.laizhan.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.ui.RechargeActivity;

public class RechargeDialogFrag extends DialogFragment {

    public static RechargeDialogFrag newInstance() {
        RechargeDialogFrag frag = new RechargeDialogFrag();
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_msg_need_recharge)
                .setPositiveButton(R.string.btn_recharge, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity() supplies the context for the intent, and the fragment's
                        // startActivity launches RechargeActivity.
                        Intent intent = new Intent(getActivity(), RechargeActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
    }
}
