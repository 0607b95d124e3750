/*
 * Shows one order passed in the launching intent and offers the single action the current user may
 * take on it. refreshData renders the fields. It compares the logged-in account with the order's
 * first party and checks the status string to choose which party is shown, the button label and
 * mOperation. submit applies the two-hour cancel rule and opens an OperationDialogFrag with the
 * order and operation. updateState and comment run background tasks that call the order or account
 * manager and share one progress dialog; on success they change the order and call refreshData
 * again.
 */
package com.zallalor.android.laizhan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zallalor.android.laizhan.Constants;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.ordermanager.OrderManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SOrderModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.ui.dialog.AlertDialogFrag;
import com.zallalor.android.laizhan.ui.dialog.OperationDialogFrag;
import com.zallalor.android.laizhan.ui.dialog.ProgressDialogFrag;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderActivity extends BaseActivity {
    /**
     * These operation codes are stored in mOperation, passed to OperationDialogFrag, and sent as
     * the new status text by updateState.
     */
    public static final int OPERATION_CANCEL = 1;
    public static final int OPERATION_CONFIRM = 2;
    public static final int OPERATION_COMMENT = 3;
    public static final int OPERATION_COMPLETE = 4;
    private static final String TAG = "OrderActivity";
    private static final String PARAM_ORDER = "OrderActivity:order";
    @InjectView(R.id.image1)
    ImageView mImageView;
    @InjectView(R.id.text1)
    TextView mNameTv;
    @InjectView(R.id.text2)
    TextView mStateTv;
    @InjectView(R.id.text_game)
    TextView mGameTv;
    @InjectView(R.id.text_store)
    TextView mStoreTv;
    @InjectView(R.id.text_time)
    TextView mTimeTv;
    @InjectView(R.id.text_unit)
    TextView mUnitTv;
    @InjectView(R.id.text_price)
    TextView mPriceTv;
    @InjectView(R.id.text_total_price)
    TextView mTotalPriceTv;
    @InjectView(R.id.button1)
    Button mButton;
    SOrderModel mOrder;
    /**
     * -1 means no operation has been chosen; refreshData sets it only in branches that leave the
     * button visible.
     */
    int mOperation = -1;
    /**
     * Formats year-month-day followed by 24-hour time in the device's default time zone.
     */
    DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Shared by both tasks: each creates a new one in onPreExecute and dismisses it when it
     * finishes.
     */
    ProgressDialogFrag mProgressDialog;

    /**
     * The order travels as a Serializable extra, so SOrderModel must remain Serializable.
     */
    public static void startOrderActivity(Context context, SOrderModel order) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra(PARAM_ORDER, order);
        context.startActivity(intent);
    }

    /**
     * Maps type codes "1" to "4" to the hour, day, week and month labels; any other type, null
     * included, gives an empty string, so the number shows with no unit. For example, type "2"
     * with duration 3 shows 3 followed by the day label.
     */
    String formatUnit(SOrderModel order) {
        StringBuilder builder = new StringBuilder();
        if (TextUtils.equals(order.type, "1")) {
            builder.append("小时");
        } else if (TextUtils.equals(order.type, "2")) {
            builder.append("天");
        } else if (TextUtils.equals(order.type, "3")) {
            builder.append("周");
        } else if (TextUtils.equals(order.type, "4")) {
            builder.append("月");
        }
        return builder.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        ButterKnife.inject(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read before refreshData, which uses mOrder for every field it shows.
        mOrder = (SOrderModel) getIntent().getSerializableExtra(PARAM_ORDER);

        refreshData();
    }

    void refreshData() {
        mGameTv.setText(mOrder.gameName);
        mStoreTv.setText(mOrder.storeName);
        // mOrder.time is treated as epoch milliseconds, both for display and for the two-hour
        // rules below.
        long time = ModelUtils.parseLong(mOrder.time);
        mTimeTv.setText(mDateFormat.format(new Date(time)));
        mUnitTv.setText(mOrder.duration + formatUnit(mOrder));
        mPriceTv.setText(mOrder.price + "约币/" + formatUnit(mOrder));
        mTotalPriceTv.setText(mOrder.cost + "约币");

        // When the current user's server id equals id1, the other party's photo2 and nickName2 are
        // shown and the button can cancel, complete or review. Otherwise the first party's photo1
        // and nickName1 are shown, and only confirm on a pending order is offered.
        SAccountModel account = AccountInfo.getInstance().getCurrentUser();
        if (TextUtils.equals(account.serverid, mOrder.id1)) {
            ImageLoader.getInstance().displayImage(mOrder.photo2, mImageView,
                    Constants.USER_PORTRAIT_DISPLAY_OPTIONS);
            mNameTv.setText(mOrder.nickName2);
            mButton.setVisibility(View.VISIBLE);
            if (TextUtils.equals(mOrder.status, "0")) {
                mStateTv.setText("待确认");
                mButton.setText("取消");
                mOperation = OPERATION_CANCEL;
            } else if (TextUtils.equals(mOrder.status, "1")) {
                mStateTv.setText("进行中-可随时完成约单");
                // 2 * 60 * 60 * 1000 is 7,200,000 ms, two hours. For an order starting at 18:00
                // the button reads cancel at 15:30, and from 16:00 on it becomes complete.
                if (System.currentTimeMillis() < time - 2 * 60 * 60 * 1000) {
                    mButton.setText("取消");
                    mOperation = OPERATION_CANCEL;
                } else {
                    mButton.setText("确认完成");
                    mOperation = OPERATION_COMPLETE;
                }

            } else if (TextUtils.equals(mOrder.status, "2")) {
                mStateTv.setText("已结束");
                // Review is offered only while reviewed is not "1"; CommentTask sets it to "1"
                // after a successful review.
                if (!TextUtils.equals(mOrder.reviewed, "1")) {
                    mButton.setText("评价");
                    mOperation = OPERATION_COMMENT;
                } else {
                    // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                    // shift.
                    mButton.setVisibility(View.INVISIBLE);
                }
            } else if (TextUtils.equals(mOrder.status, "3")) {
                mStateTv.setText("已取消");
                mButton.setVisibility(View.INVISIBLE);
            } else {
                mStateTv.setText(null);
                mButton.setVisibility(View.INVISIBLE);
            }
        } else {
            ImageLoader.getInstance().displayImage(mOrder.photo1, mImageView,
                    Constants.USER_PORTRAIT_DISPLAY_OPTIONS);
            mNameTv.setText(mOrder.nickName1);
            mButton.setVisibility(View.VISIBLE);
            if (TextUtils.equals(mOrder.status, "0")) {
                mStateTv.setText("待确认");
                mButton.setText("确认");
                mOperation = OPERATION_CONFIRM;
            } else if (TextUtils.equals(mOrder.status, "1")) {
                mStateTv.setText("进行中");
                mButton.setVisibility(View.INVISIBLE);
            } else if (TextUtils.equals(mOrder.status, "2")) {
                mStateTv.setText("已结束");
                mButton.setVisibility(View.INVISIBLE);
            } else if (TextUtils.equals(mOrder.status, "3")) {
                mStateTv.setText("已取消");
                mButton.setVisibility(View.INVISIBLE);
            } else {
                mStateTv.setText(null);
                mButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @OnClick(R.id.button1)
    public void submit() {
        // The two-hour limit is checked again at click time because the screen may have been
        // rendered earlier. For example, rendered at 15:50 for an 18:00 order and clicked at
        // 16:05, it shows the alert instead of the dialog.
        if (mOperation == OPERATION_CANCEL) {
            long time = ModelUtils.parseLong(mOrder.time);
            if (System.currentTimeMillis() > time - 2 * 60 * 60 * 1000) {
                AlertDialogFrag.showAlert(getSupportFragmentManager(), "游戏开始两个小时前无法取消订单");
                return;
            }
        }
        OperationDialogFrag dialog = OperationDialogFrag.newInstance(mOrder, mOperation);
        dialog.show(getSupportFragmentManager(), "operation");
    }

    /**
     * The task reads the ids and sTime from mOrder and sends the operation number as the new
     * status text.
     */
    public void updateState(SOrderModel order, int operation) {
        UpdateStateTask task = new UpdateStateTask();
        task.execute(String.valueOf(operation));
    }

    public void comment(SOrderModel order, String content, int score) {
        CommentTask task = new CommentTask(order);
        task.execute(content, String.valueOf(score));
    }

    /**
     * Runs updateStatus off the main thread, with the progress dialog shown before it starts and
     * dismissed when it ends.
     */
    private class UpdateStateTask extends AsyncTask<String, Void, SResponseModel> {
        String mState;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialogFrag.newInstance();
            mProgressDialog.show(getSupportFragmentManager(), "progress");
        }

        @Override
        protected SResponseModel doInBackground(String... strings) {
            Log.d(TAG, "updateStatus " + mOrder + " to " + strings[0]);
            // Kept so onPostExecute can write it into mOrder.status; AsyncTask makes values set in
            // doInBackground visible in onPostExecute.
            mState = strings[0];
            return OrderManager.getInstance().updateStatus(mOrder.id1, mOrder.id2, mOrder.sTime, strings[0]);
        }

        @Override
        protected void onPostExecute(SResponseModel responseModel) {
            // dismissAllowingStateLoss avoids an exception when the task finishes after the
            // activity has saved its state.
            mProgressDialog.dismissAllowingStateLoss();
            // On success the status becomes the operation number as text (for example,
            // OPERATION_CANCEL gives "1"), and refreshData re-renders from it. On failure the
            // server message is shown and the order is left unchanged.
            if (responseModel.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                //success
                mOrder.status = mState;
                refreshData();
            } else {
                //failed
                Toast.makeText(OrderActivity.this, responseModel.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            // onCancelled runs instead of onPostExecute when the task is cancelled, so the dialog
            // is dismissed here as well.
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    private class CommentTask extends AsyncTask<String, Void, SResponseModel> {
        /**
         * Holds the order passed to comment; within this class mOrder refers to this object, not
         * the activity's field.
         */
        SOrderModel mOrder;

        public CommentTask(SOrderModel order) {
            mOrder = order;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialogFrag.newInstance();
            mProgressDialog.show(getSupportFragmentManager(), "progress");
        }

        @Override
        protected SResponseModel doInBackground(String... strings) {
            // The arguments are the review text and the score, both as strings, in that order.
            Log.d(TAG, "saveReviews " + strings[0] + ", " + strings[1] + ", " + mOrder.time);
            // Passes id2 before id1, the reverse of updateStatus, followed by the text, the score
            // and sTime.
            return AccountManager.getInstance().saveReviews(
                    mOrder.id2, mOrder.id1, strings[0], strings[1], mOrder.sTime);
        }

        @Override
        protected void onPostExecute(SResponseModel responseModel) {
            mProgressDialog.dismissAllowingStateLoss();
            if (responseModel.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                //success
                mOrder.reviewed = "1";
                Toast.makeText(OrderActivity.this, R.string.submit_review_success, Toast.LENGTH_SHORT).show();
                refreshData();
            } else {
                //failed
                Toast.makeText(OrderActivity.this, responseModel.message, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            mProgressDialog.dismissAllowingStateLoss();
        }
    }
}
