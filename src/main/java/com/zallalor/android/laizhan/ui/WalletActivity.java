/*
 * Shows the current user's wallet balances from AccountInfo and lets the user ask for a
 * withdrawal. onCreate binds the views and draws the cached account through refreshUI. Each
 * onResume starts a RefreshTask, which calls AccountManager.refreshSelfAccountInfo in the
 * background and redraws when it returns the success code; onPause cancels that task. The withdraw
 * row sums two balances and opens WithdrawFragDialog, whose OK path calls withdrawInternal.
 * withdrawInternal runs WithdrawTask to submit the amount, and a successful submit starts another
 * RefreshTask. Both task fields are cleared in their onPostExecute.
 */
package com.zallalor.android.laizhan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.ui.dialog.AlertDialogFrag;
import com.zallalor.android.laizhan.ui.dialog.ProgressDialogFrag;
import com.zallalor.android.laizhan.util.ModelUtils;

import java.math.BigDecimal;

public class WalletActivity extends BaseActivity {

    /**
     * ButterKnife.inject in onCreate assigns these fields, so they are null before that call.
     */
    @InjectView(R.id.text_blance)       TextView mBalanceTv;
    @InjectView(R.id.sub_balances)      View mSubBalanceContainer;
    @InjectView(R.id.PartyMoney)        TextView mPartyTv;
    @InjectView(R.id.InputMoney)        TextView mInputTv;
    @InjectView(R.id.item_lucky)        View mLuckMenu;
    @InjectView(R.id.item_alipay)       View mAlipayMenu;
    @InjectView(R.id.text_alipay)       TextView mAlipayTv;
    @InjectView(R.id.item_withdraw)     View mWithdrawMenu;
    @InjectView(R.id.item_withdraw_divider) View mWithdrawDivider;

    /**
     * Created in WithdrawTask.onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialogFrag mProgressDialog;
    /**
     * Non-null only while a refresh is running; onPause cancels it, and RefreshTask.onPostExecute
     * clears it.
     */
    RefreshTask mRefreshTask;
    /**
     * Non-null from withdrawInternal until WithdrawTask.onPostExecute. While it is set,
     * withdrawInternal ignores further OK presses.
     */
    WithdrawTask mWithdrawTask;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        // Must run after setContentView so the views exist, and before refreshUI, which writes
        // into them.
        ButterKnife.inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        refreshUI();
    }

    /**
     * Redraws only from the cached current user and makes no network call. The total balance is
     * always shown. The sub-balances, the withdraw row and its divider are shown only when manito
     * is "1"; for example, "0" hides all three.
     */
    void refreshUI(){
        SAccountModel account = AccountInfo.getInstance().getCurrentUser();
        // 总余额
        mBalanceTv.setText(getString(R.string.price_x2, ModelUtils.parsePrice(account.totalWallet) ));
        // TextUtils.equals accepts null, so a missing manito counts as false.
        boolean isManito = TextUtils.equals(account.manito, "1")?true:false;
        mSubBalanceContainer.setVisibility(isManito?View.VISIBLE:View.GONE);
        mWithdrawMenu.setVisibility(isManito?View.VISIBLE:View.GONE);
        mWithdrawDivider.setVisibility(isManito?View.VISIBLE:View.GONE);

        // wallet and money fill the two sub-balance lines. societyWallet is not shown here, but
        // gotoWithdraw counts it.
        mPartyTv.setText(getString(R.string.price_x2, ModelUtils.parsePrice(account.wallet) ));
        mInputTv.setText(getString(R.string.price_x2, ModelUtils.parsePrice(account.money) ));
        mAlipayTv.setText(account.alipay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SAccountModel account = AccountInfo.getInstance().getCurrentUser();
        // An AsyncTask can run only once, so each resume creates a new task. The balances are
        // therefore fetched again every time the screen comes back, for example after
        // RechargeActivity.
        mRefreshTask = new RefreshTask();
        mRefreshTask.execute(account.serverid);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling makes AsyncTask skip onPostExecute, so refreshUI is not called after the
        // activity is paused.
        if(mRefreshTask != null){
            mRefreshTask.cancel(true);
            mRefreshTask = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.recharge, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.menu_recharge){
            Intent intent = new Intent(this, RechargeActivity.class);
            startActivity(intent);
        }
        // The recharge item also falls through to super, so the return value is whatever
        // BaseActivity returns.
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.item_alipay)
    void gotoAlipay(){
    }

    @OnClick(R.id.item_lucky)
    void gotoBonusList(){
        startActivity(new Intent(this, RedDetailListActivity.class));
    }

    @OnClick(R.id.item_withdraw)
    void gotoWithdraw(){
        // The withdrawable maximum is societyWallet plus wallet; below 1000 the user gets an alert
        // and no dialog.
        SAccountModel account  = AccountInfo.getInstance().getCurrentUser();
        float society = ModelUtils.parseFloat(account.societyWallet);
        float cash = ModelUtils.parseFloat(account.wallet);

        // The float values are added through their decimal strings in BigDecimal, so the sum
        // itself adds no binary rounding. Example: "600.5" and "399.5" give exactly 1000.0, which
        // passes the check below.
        BigDecimal b1 = new BigDecimal(Float.toString(society));
        BigDecimal b2 = new BigDecimal(Float.toString(cash));
        float max = b1.add(b2).floatValue();

        // Exactly 1000 passes this check and opens the dialog.
        if (max < 1000) {
            AlertDialogFrag.showAlert(getSupportFragmentManager(), "提现金额不足1000，无法提现");
            return;
        }

        WithdrawFragDialog dialog = WithdrawFragDialog.newInstance(max);
        dialog.show(getSupportFragmentManager(), "withdraw");

    }

    /**
     * Starts a task only when none is running. The amount is sent as a decimal string, so 1500
     * becomes "1500".
     */
    void withdrawInternal(int amount) {
        if (mWithdrawTask == null) {
            mWithdrawTask = new WithdrawTask();
            mWithdrawTask.execute(String.valueOf(amount));
        }
    }

    /**
     * Receives the maximum only through its arguments bundle, which keeps the value across
     * fragment recreation. It reaches back by casting getActivity() to WalletActivity, so it must
     * be shown from that activity.
     */
    public static class WithdrawFragDialog extends DialogFragment{

        EditText mEditText;
        float mMaxPrice; // 可提现的总金额

        public static WithdrawFragDialog newInstance(float max) {
            WithdrawFragDialog frag = new WithdrawFragDialog();
            Bundle args = new Bundle();
            args.putFloat("max-wallet", max);
            frag.setArguments(args);
            return frag;
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            mEditText = new EditText(getActivity());
            // TYPE_CLASS_NUMBER limits entry to digits, so amounts are whole units.
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            mMaxPrice = getArguments().getFloat("max-wallet");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle("请输入提现金额")
                    .setMessage("可提现的最大金额为" + getString(R.string.price_x, Math.round(mMaxPrice*10)/10f))
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onOK();
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null)
                    .setView(mEditText);
            return builder.create();
        }

        /**
         * The checks run in order: under 1000, above the maximum, above 100000, and otherwise the
         * amount is submitted. With a maximum of 150000 and an input of 120000, the first two
         * checks pass and the 100000 limit rejects it.
         */
        void onOK(){

            int amount = ModelUtils.parseInteger(mEditText.getText().toString());
            if(amount < 1000){
                Toast.makeText(getActivity(), R.string.price_must_more_than_onethousand, Toast.LENGTH_SHORT).show();
            }else if(amount > mMaxPrice){
                Toast.makeText(getActivity(), R.string.price_must_less_than_maxprice, Toast.LENGTH_SHORT).show();
            }else if(amount > 100000){
                Toast.makeText(getActivity(), R.string.price_must_less_than_onehundredthousand, Toast.LENGTH_SHORT).show();
            }else{
                WalletActivity activity = (WalletActivity)getActivity();
                activity.withdrawInternal(amount);
            }
        }
    }

    /**
     * Shows a progress dialog, then submits the amount string with the user's serverid, alipay and
     * alipayName through saveDeposits.
     */
    private class WithdrawTask extends AsyncTask<String, Void, SResponseModel>{

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialogFrag.newInstance();
            mProgressDialog.show(getSupportFragmentManager(), "progress");
        }

        @Override
        protected SResponseModel doInBackground(String... strings) {
            SAccountModel account = AccountInfo.getInstance().getCurrentUser();
            return AccountManager.getInstance().saveDeposits(account.serverid,
                    strings[0],
                    account.alipay,
                    account.alipayName);
        }

        @Override
        protected void onPostExecute(SResponseModel responseModel) {
            // Cleared first so a new withdrawal can start whatever the outcome.
            mWithdrawTask = null;
            // dismissAllowingStateLoss lets the dialog close even if the activity has already
            // saved its state by the time the result arrives.
            mProgressDialog.dismissAllowingStateLoss();
            if(responseModel.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS){
                Toast.makeText(WalletActivity.this, R.string.operation_success, Toast.LENGTH_SHORT).show();
                SAccountModel account = AccountInfo.getInstance().getCurrentUser();
                // Stored in mRefreshTask, so onPause can cancel this refresh as well.
                mRefreshTask = new RefreshTask();
                mRefreshTask.execute(account.serverid);
            }else {
                // On failure the server's message is shown and the balances are left as they are.
                Toast.makeText(WalletActivity.this, responseModel.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns only the error code; refreshUI then reads the updated account back from AccountInfo.
     */
    private class RefreshTask extends AsyncTask<String, Void, Integer>{


        @Override
        protected Integer doInBackground(String... strings) {
            return AccountManager.getInstance().refreshSelfAccountInfo(strings[0]).errorcode;
        }

        @Override
        protected void onPostExecute(Integer errorcode) {
            mRefreshTask = null;
            // Any other code is ignored, and the values already shown stay on screen.
            if(errorcode == ErrorCodeDefine.KOPERATIONSUCCESS){
                refreshUI();
            }
        }
    }
}
