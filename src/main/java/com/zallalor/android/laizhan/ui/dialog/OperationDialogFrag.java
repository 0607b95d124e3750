/*
 * Asks the user to confirm one action on an order and, on OK, passes it back to the hosting
 * OrderActivity. newInstance stores the order and an operation code in the arguments.
 * onCreateDialog reads them into fields and then shows either a confirmation message or, for
 * commenting, a view with a text box and a rating bar. onOK branches on the same code to call
 * updateState or comment on the activity.
 */
package com.zallalor.android.laizhan.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SOrderModel;
import com.zallalor.android.laizhan.ui.OrderActivity;

public class OperationDialogFrag extends DialogFragment {

    private static final String KEY_ORDER = "OperationFrag:order";
    private static final String KEY_OPERATION = "OperationFrag:operation";
    @InjectView(R.id.edit_text1)
            EditText                   mEditText;
    @InjectView(R.id.rating_bar)
            RatingBar                  mRatingBar;
    SOrderModel mOrder;
    int mOperation;

    public static OperationDialogFrag newInstance(SOrderModel order, int operation) {
        OperationDialogFrag frag = new OperationDialogFrag();
        Bundle b = new Bundle();
        b.putSerializable(KEY_ORDER, order);
        b.putInt(KEY_OPERATION, operation);
        frag.setArguments(b);
        return frag;
    }

    // Operations: 1 cancel order, 2 confirm order, 3 comment, 4 confirm payment
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fields are filled from the arguments each time the dialog is built, so they are set
        // again after the system recreates the fragment.
        mOrder = (SOrderModel) getArguments().getSerializable(KEY_ORDER);
        mOperation = getArguments().getInt(KEY_OPERATION);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onOK();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null);
        // A code that matches none of the four OrderActivity constants gets a dialog with only the
        // two buttons and no message.
        if (mOperation == OrderActivity.OPERATION_CANCEL) {
            builder.setMessage("确认取消订单？");
        } else if (mOperation == OrderActivity.OPERATION_CONFIRM) {
            builder.setMessage("确认订单？");
        } else if (mOperation == OrderActivity.OPERATION_COMPLETE) {
            builder.setMessage("确认支付完成？");
        } else if (mOperation == OrderActivity.OPERATION_COMMENT) {
            builder.setTitle("评价");
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.dialog_comment, null);
            // Only this branch binds mEditText and mRatingBar, and onOK reads them only for the
            // same operation, so the other operations never touch the unbound fields.
            ButterKnife.inject(this, view);
            builder.setView(view);
        }
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views when the dialog's view goes away.
        ButterKnife.reset(this);
    }

    void onOK() {
        // The host must be an OrderActivity, since the cast fails otherwise; when the activity is
        // null after detaching, OK does nothing.
        OrderActivity activity = (OrderActivity) getActivity();
        if (activity != null) {
            if (mOperation == OrderActivity.OPERATION_CANCEL) {
                activity.updateState(mOrder, 3);
            } else if (mOperation == OrderActivity.OPERATION_CONFIRM) {
                activity.updateState(mOrder, 1);
            } else if (mOperation == OrderActivity.OPERATION_COMMENT) {
                // The cast truncates the rating toward zero, so 3.5 stars is sent as 3.
                int rate = (int) mRatingBar.getRating();
                String content = mEditText.getText().toString();
                activity.comment(mOrder, content, rate);
            } else if (mOperation == OrderActivity.OPERATION_COMPLETE) {
                activity.updateState(mOrder, 2);
            }
        }
    }
}
