/*
 * Recharge screen that lets the user select one of six fixed amounts, shows the current wallet
 * balance and starts an AliPay payment for the selected amount. A local broadcast "KALIPAYRESULT"
 * reports the payment result. On success the account info is refreshed in the background and the
 * screen closes; any other result closes it at once.
 */
package com.zallalor.android.laizhan.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.manager.alipaysdk.AliPayManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.util.ModelUtils;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(R.id.price_30)
	Button mPrice30;

	@InjectView(R.id.price_50)
	Button mPrice50;

	@InjectView(R.id.price_100)
	Button mPrice100;

	@InjectView(R.id.price_200)
	Button mPrice200;

	@InjectView(R.id.price_500)
	Button mPrice500;

	@InjectView(R.id.price_1000)
	Button mPrice1000;

	@InjectView(R.id.text_blance)
	TextView mBalanceTv;

	/**
	 * Parallel arrays: mPriceBtns[i] sells mPrices[i]. The loops below assume both arrays have
	 * exactly six entries.
	 */
	Button[] mPriceBtns;
	int[] mPrices;

	int mSelectedPrice;

	LocalBroadcastManager mLocalBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		ButterKnife.inject(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Registered here and unregistered in onDestroy, so the receiver only lives as long as
		// this activity.
		mLocalBroadcastManager.registerReceiver(mReceiver, new IntentFilter("KALIPAYRESULT"));
		mPriceBtns = new Button[]{mPrice30, mPrice50, mPrice100, mPrice200, mPrice500, mPrice1000};
		mPrices = new int[]{30, 50, 100, 200, 500, 1000};
		for (Button btn : mPriceBtns) {
			btn.setOnClickListener(this);
		}

		// 100 is the default selection. A price that is not in mPrices would leave every button
		// unselected.
		setSelectedPrice(100);

		SAccountModel accountModel = AccountInfo.getInstance().getCurrentUser();
		mBalanceTv.setText(getString(R.string.price_x, ModelUtils.parsePrice(accountModel.totalWallet)));
	}


	@Override
	protected void onDestroy() {
		mLocalBroadcastManager.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Marks exactly the matching button as selected; for example, 200 selects mPriceBtns[3] and
	 * clears the other five.
	 */
	void setSelectedPrice(int price) {
		mSelectedPrice = price;

		for (int i = 0; i < 6; i++) {
			Button button = mPriceBtns[i];
			if (price == mPrices[i]) {
				button.setSelected(true);
			} else {
				button.setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Finds the clicked button by view id; button1 never reaches this method because the
		// injector handles its click.
		for (int i = 0; i < 6; i++) {
			Button button = mPriceBtns[i];
			if (button.getId() == viewId) {
				setSelectedPrice(mPrices[i]);
			}
		}

	}


	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			// Compares the result extra with a fixed success string; any other value closes the
			// screen without refreshing.
			if (result.equals("支付成功")) {
				RefreshTask task = new RefreshTask();
				task.execute(new String[]{AccountInfo.getInstance().getCurrentUser().serverid});
			} else {
				finish();
			}
		}
	};


	private class RefreshTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// The returned error code is not checked; onPostExecute closes the screen either way.
			SResponseModel result = AccountManager.getInstance().refreshSelfAccountInfo(params[0]);
			return result.errorcode;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			finish();
		}
	}

	@OnClick(R.id.button1)
	void charge() {
		AliPayManager aliPayManager = new AliPayManager();
		// The amount is the selected price as a decimal string; with the default selection it is
		// "100".
		aliPayManager.pay(null, null, String.valueOf(mSelectedPrice), this);
	}

}
