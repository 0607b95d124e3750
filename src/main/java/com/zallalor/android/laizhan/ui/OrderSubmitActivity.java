/*
 * Lets the current user place an order with another account passed in through the launching
 * Intent. onCreate fills the header from that account and loads games and stores from the local
 * database into two spinners. It also prepares a date picker that chains into a time picker, and
 * together they set the start time held in calendar. The chosen unit price times the typed count
 * gives the total shown on screen. submit validates the form and the wallet balance, then shows
 * OrderDialogFrag; its OK button calls submitInternal, which runs SubmitTask to save the order off
 * the UI thread and closes the screen on success.
 */
package com.zallalor.android.laizhan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zallalor.android.laizhan.Constants;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.ordermanager.OrderManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SGames;
import com.zallalor.android.laizhan.model.SOrderModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.model.SStoreModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.ui.dialog.ProgressDialogFrag;
import com.zallalor.android.laizhan.ui.dialog.RechargeDialogFrag;
import com.zallalor.android.laizhan.util.DBHelper;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class OrderSubmitActivity extends BaseActivity
        implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "OrderSubmitActivity";

    private static final String DATEPICKER_TAG = "datepicker";
    private static final String TIMEPICKER_TAG = "timepicker";

    /**
     * Intent extra key shared by startOrderActivity and onCreate for the serialized account being
     * ordered.
     */
    private static final String PARAM_USER = "OrderSubmitActivity:user";

    @InjectView(R.id.image1)
    ImageView mImageView;

    @InjectView(R.id.text1)
    TextView mNameTv;

    @InjectView(R.id.spinner1)
    Spinner mGameSpinner;

    @InjectView(R.id.spinner2)
    Spinner mStoreSpinner;

    @InjectView(R.id.text_time)
    TextView mTimeTv;

    @InjectView(R.id.input_unit)
    EditText mUnitInput;

    @InjectView(R.id.text_unit)
    TextView mUnitTextView;

    @InjectView(R.id.group_unit)
    RadioGroup mUnitRadioGroup;

    @InjectView(R.id.text_price)
    TextView mPriceTv;

    @InjectView(R.id.text_total_price)
    TextView mTotalPriceTv;

    /**
     * Holds the chosen start time; it begins at the moment the activity is built, and the date and
     * time callbacks then overwrite its fields in turn.
     */
    final Calendar calendar = Calendar.getInstance();
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    SAccountModel mUser;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;
    /**
     * Unit price for the currently selected unit, parsed from the account's hour, week or month
     * price string; updateTotalPrice multiplies it by the typed count.
     */
    float mSelectedPrice;
    /**
     * Non-null while a save is in flight; submitInternal checks it to avoid starting a second
     * task, and SubmitTask clears it when it finishes or is cancelled.
     */
    SubmitTask mSubmitTask;
    ProgressDialogFrag mProgressDialog;

    public static void startOrderActivity(Context context, SAccountModel user) {
        Intent i = new Intent(context, OrderSubmitActivity.class);
        i.putExtra(PARAM_USER, user);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_submit);
        ButterKnife.inject(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mUser = (SAccountModel) getIntent().getSerializableExtra(PARAM_USER);

        ImageLoader.getInstance().displayImage(mUser.photo1, mImageView,
                Constants.USER_PORTRAIT_DISPLAY_OPTIONS);
        mNameTv.setText(mUser.username);

        // ArrayAdapter shows each model through its toString, and submit later reads the selected
        // item back with a cast to the same type.
        List<SGames> games = DBHelper.queryAllGames();
        ArrayAdapter<SGames> adapter1 = new ArrayAdapter<SGames>(this,
                R.layout.simple_spinner_item,
                games);
        adapter1.setDropDownViewResource(android.R.layout.simple_list_item_1);
        mGameSpinner.setAdapter(adapter1);

        List<SStoreModel> stores = DBHelper.queryAllStores();
        ArrayAdapter<SStoreModel> adapter2 = new ArrayAdapter<SStoreModel>(this,
                R.layout.simple_spinner_item,
                stores);
        adapter2.setDropDownViewResource(android.R.layout.simple_list_item_1);
        mStoreSpinner.setAdapter(adapter2);

        /** 时间选择 **/
        mTimeTv.setText(dateFormat.format(calendar.getTime()));
        // Both pickers start from calendar; Calendar.MONTH is zero-based, and onDateSet passes the
        // picked month straight back to calendar.set, so the two stay consistent.
        datePickerDialog = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                false);
        datePickerDialog.setCloseOnSingleTapDay(true);
        timePickerDialog = TimePickerDialog.newInstance(this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                false,
                false);
        timePickerDialog.setCloseOnSingleTapMinute(true);

        // After a configuration change the fragment manager may restore an open picker by its tag;
        // re-registering this instance makes a pick in that restored dialog report to the new
        // activity.
        if (savedInstanceState != null) {
            DatePickerDialog dpd = (DatePickerDialog)
                    getSupportFragmentManager().findFragmentByTag(DATEPICKER_TAG);
            if (dpd != null) {
                dpd.setOnDateSetListener(this);
            }
            TimePickerDialog tpd = (TimePickerDialog)
                    getSupportFragmentManager().findFragmentByTag(TIMEPICKER_TAG);
            if (tpd != null) {
                tpd.setOnTimeSetListener(this);
            }
        }

        /** 单位选择 **/
        if (ModelUtils.isFemale(mUser.sex)) {
            // For a female account only the unit label shows and the radio group is hidden;
            // otherwise the label hides and checking a radio button switches the unit price.
            mUnitRadioGroup.setVisibility(View.GONE);
        } else {
            mUnitTextView.setVisibility(View.GONE);
            mUnitRadioGroup.setOnCheckedChangeListener(this);
        }

        // The hour price is applied in both branches, so the price and total are filled in before
        // the user touches anything.
        setSelectedPrice(mUser.hourPrice);

        mUnitInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the total on every edit of the count, including when the field is
                // cleared.
                updateTotalPrice();
            }
        });

        Log.d(TAG, "onCreate " + mUser);
    }

    /**
     * Parses the price string, shows it through the price_x format and refreshes the total, so
     * both figures stay in step.
     */
    void setSelectedPrice(String price) {
        mSelectedPrice = ModelUtils.parseFloat(price);
        mPriceTv.setText(getString(R.string.price_x, mSelectedPrice));
        updateTotalPrice();
    }

    /**
     * Reads the typed count, multiplies it by mSelectedPrice and writes the result to the total
     * view; a count of 3 at a price of 50 gives 150. Returning the total lets submit use the same
     * figure as the order cost.
     */
    float updateTotalPrice() {
        int count = ModelUtils.parseInteger(mUnitInput.getText().toString());
        float total = count * mSelectedPrice;
        Log.d(TAG, "updateTotalPrice " + total + " = " + count + " * " + mSelectedPrice);
        mTotalPriceTv.setText(getString(R.string.price_x, total));
        return total;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.radio_hour:
                setSelectedPrice(mUser.hourPrice);
                break;
            case R.id.radio_week:
                setSelectedPrice(mUser.weekPrice);
                break;
            case R.id.radio_month:
                setSelectedPrice(mUser.monthPrice);
                break;
        }
    }

    @OnClick(R.id.shishi)
    void focusUnitInput() {
        mUnitInput.requestFocus();
        // 获取焦点并显示软键盘
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        im.showSoftInput(mUnitInput, 0);
    }

    @OnClick(R.id.text_time)
    void showDatePicker() {
        datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // calendar.set(year, month, day) keeps the hour and minute already stored, and the time
        // picker then opens to complete the start time.
        calendar.set(year, month, day);
        timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Seconds and milliseconds are zeroed so the stored start time matches the minute shown in
        // mTimeTv.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        mTimeTv.setText(dateFormat.format(calendar.getTime()));
    }

    @OnClick(R.id.button1)
    void submit() {
        SGames selectedGame = (SGames) mGameSpinner.getSelectedItem();
        if (selectedGame == null) {
            Toast.makeText(this, R.string.pls_select_game, Toast.LENGTH_SHORT).show();
            return;
        }

        SStoreModel selectedStore = (SStoreModel) mStoreSpinner.getSelectedItem();
        if (selectedStore == null) {
            Toast.makeText(this, R.string.pls_select_store, Toast.LENGTH_SHORT).show();
            return;
        }

        // 10 * 60 * 1000 is 600000 ms, so the start must be at least ten minutes ahead; the
        // calendar value set when the screen opened fails this until a later time is picked.
        if (System.currentTimeMillis() + 10 * 60 * 1000 > calendar.getTimeInMillis()) {
            Toast.makeText(this, "开始时间请选择当前时间十分钟之后", Toast.LENGTH_SHORT).show();
            return;
        }

        int unit = ModelUtils.parseInteger(mUnitInput.getText().toString());
        // Accepts counts from 1 to 99 only.
        if (unit <= 0 || unit >= 100) {
            Toast.makeText(this, R.string.pls_input_valid_unit, Toast.LENGTH_SHORT).show();
            return;
        }

        String type = null;
        // The checked radio button maps to the order type string: hour to "1", week to "3", month
        // to "4". With no button checked, type stays null and submit returns without a message.
        int id = mUnitRadioGroup.getCheckedRadioButtonId();
        if (id == R.id.radio_hour) {
            type = "1";
        } else if (id == R.id.radio_week) {
            type = "3";
        } else if (id == R.id.radio_month) {
            type = "4";
        }
        if (type == null) {
            return;
        }

        // The total is recomputed here rather than read from the view, so the cost checked against
        // the wallet is the same value stored in the order.
        float totalCost = updateTotalPrice();
        SAccountModel user = AccountInfo.getInstance().getCurrentUser();
        float totalWallet = ModelUtils.parseFloat(user.totalWallet);
        // When the balance is short, a recharge dialog is shown in place of the order
        // confirmation.
        if (totalWallet < totalCost) {
            RechargeDialogFrag dialog = RechargeDialogFrag.newInstance();
            dialog.show(getSupportFragmentManager(), "recharge");
            return;
        }

        // build the order and ask for confirmation
        SOrderModel order = new SOrderModel();
        // Side 1 of the order is the logged-in user whose wallet was checked; side 2 is the
        // account passed in through the Intent.
        order.id1 = AccountInfo.getInstance().getCurrentUser().serverid;
        order.name1 = AccountInfo.getInstance().getCurrentUser().accountid;
        order.id2 = mUser.serverid;
        order.name2 = mUser.accountid;
        order.game = selectedGame.gameId;
        order.store = selectedStore.id;
        order.type = type;
        order.duration = String.valueOf(unit);
        // Time, price and cost are all stored as strings, with the start time as epoch
        // milliseconds.
        order.time = String.valueOf(calendar.getTimeInMillis());
        order.price = String.valueOf(mSelectedPrice);
        order.cost = String.valueOf(totalCost);

        // Nothing is sent yet; the order is only saved once the user confirms in this dialog.
        OrderDialogFrag dialog = OrderDialogFrag.newInstance(order);
        dialog.show(getSupportFragmentManager(), "order");
    }

    void submitInternal(SOrderModel order) {
        // Ignores the call while an earlier task is still running, so repeated confirmations send
        // the order once.
        if (mSubmitTask == null) {
            mSubmitTask = new SubmitTask();
            mSubmitTask.execute(order);
        }
    }

    /**
     * Static so the fragment manager can re-create it, and the order travels in the arguments
     * bundle so it survives that re-creation.
     */
    public static class OrderDialogFrag extends DialogFragment {

        SOrderModel mOrder;

        public static OrderDialogFrag newInstance(SOrderModel order) {
            OrderDialogFrag frag = new OrderDialogFrag();
            Bundle args = new Bundle();
            args.putSerializable("order", order);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mOrder = (SOrderModel) getArguments().getSerializable("order");
            return new AlertDialog.Builder(getActivity())
                    .setMessage("您需要支付" + mOrder.cost + "约币，确认支付？")
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The host must be an OrderSubmitActivity, since this cast hands the
                            // confirmed order back to its submitInternal.
                            OrderSubmitActivity activity = (OrderSubmitActivity) getActivity();
                            activity.submitInternal(mOrder);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .create();
        }
    }

    private class SubmitTask extends AsyncTask<SOrderModel, Void, SResponseModel> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work and shows a progress dialog, which
            // onPostExecute or onCancelled dismisses.
            mProgressDialog = ProgressDialogFrag.newInstance();
            mProgressDialog.show(getSupportFragmentManager(), "progress");
        }

        @Override
        protected SResponseModel doInBackground(SOrderModel... orders) {
            // Runs on a worker thread, and only the first order passed in is saved.
            return OrderManager.getInstance().saveOrder(orders[0]);
        }

        @Override
        protected void onPostExecute(SResponseModel result) {
            // Clearing the task first lets a failed submission be retried;
            // dismissAllowingStateLoss avoids a state exception if the activity has already saved
            // its state.
            mSubmitTask = null;
            mProgressDialog.dismissAllowingStateLoss();
            // Only the success code closes the screen; any other code keeps the form open and
            // shows the message from the response.
            if (result.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) { // submit order success
                Toast.makeText(OrderSubmitActivity.this, R.string.submit_order_success,
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(OrderSubmitActivity.this, result.message,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation also clears the task and dismisses the progress dialog, so a later
            // submit can start a fresh task.
            mSubmitTask = null;
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

}
