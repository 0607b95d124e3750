/*
 * Runs a shake screen: the first shake fetches an award record from the server, the result is
 * revealed with a split animation and a vibration, and a button claims the award. The shake
 * listener stops itself on that shake and starts GetTask, whose result goes to onRedDetailGet.
 * onRedDetailGet stores the record in mRedDetail and shows either the prize panel or the no-prize
 * panel. The get button runs PickTask with the current user's server id and the stored record's
 * ids, and on success onPrizePicked switches to the picked panel. PickTask reads mRedDetail, so
 * claiming assumes a record was fetched first.
 */
package com.zallalor.android.laizhan.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.merchantmanager.MerchantManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SRedDetailModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShakeActivity extends BaseActivity {
	private static final String TAG = "ShakeActivity";
	
	@InjectView(R.id.shakeImgUp)
	RelativeLayout mImgUp;
	@InjectView(R.id.shakeImgDown)
	RelativeLayout mImgDown;
	@InjectView(R.id.view_prize)
	View mPrizeView;
	@InjectView(R.id.view_unprize)
	View mUnprizeView;
	@InjectView(R.id.view_prize_picked)
	View mPrizePickedView;
	
	@InjectView(R.id.image_prize)
	ImageView mAwardImageView;
	@InjectView(R.id.text_title)
	TextView mAwardTitleTv;
	@InjectView(R.id.text_desc)
	TextView mAwardDescTv;
	
	@InjectView(R.id.image_prize2)
	ImageView mAwardImageView2;
	@InjectView(R.id.text_title2)
	TextView mAwardTitleTv2;
	@InjectView(R.id.text_desc2)
	TextView mAwardDescTv2;
	
	Vibrator mVibrator;
	/**
	 * Minute-precision pattern used for both validity times in the prize and picked panels.
	 */
	DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	ShakeListener mShakeListener;
	/**
	 * Set by onRedDetailGet, possibly to null; PickTask and onPrizePicked read its ids, photo,
	 * name, content and times.
	 */
	SRedDetailModel mRedDetail;
	
	GetTask mGetTask;
	PickTask mPickTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		ButterKnife.inject(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mVibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				// shake sensor 只触发一次
				mShakeListener.stop();
				
				mGetTask = new GetTask();
				mGetTask.execute();
			}
		});
		
		// Hidden at start so that only the prize or no-prize panel can appear after a shake;
		// onPrizePicked is the only place that shows it.
		mPrizePickedView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the sensor listener when the screen closes before any shake, since onShake is the
		// only other place that stops it.
		if (mShakeListener != null)
			mShakeListener.stop();
	}

	/**
	 * 摇一摇动画
	 */
	public void startAnim() {
		DecelerateInterpolator interpolator = new DecelerateInterpolator();
		
		// Offsets are relative to the view's own size: this part moves up by its full height and
		// the lower part moves down by its full height, both over 500 ms with deceleration, so the
		// two parts slide apart.
		TranslateAnimation animUp = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, -1.0f);
		animUp.setInterpolator(interpolator);
		animUp.setDuration(500);
		animUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation does not keep its end position, so without hiding the view it
				// would jump back into place when the animation ends.
				mImgUp.setVisibility(View.GONE);
			}
		});
		mImgUp.startAnimation(animUp);

		TranslateAnimation animDown = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
			0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 1.0f);
		animDown.setInterpolator(interpolator);
		animDown.setDuration(500);
		animDown.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mImgDown.setVisibility(View.GONE);
			}
		});
		mImgDown.startAnimation(animDown);
	}
	
	@OnClick(R.id.btn_get)
	void pickRedDetail() {
		mPickTask = new PickTask();
		mPickTask.execute();
	}
	
	void onRedDetailGet(SRedDetailModel red) {
		Log.d(TAG, "onRedDetailGet " + red);
		mRedDetail = red;
		// A successful fetch with an empty list arrives here as null and shows the no-prize panel;
		// the animation and vibration run in both cases.
		if (mRedDetail == null) {
			mPrizeView.setVisibility(View.GONE);
			mUnprizeView.setVisibility(View.VISIBLE);
		} else {
			mPrizeView.setVisibility(View.VISIBLE);
			mUnprizeView.setVisibility(View.GONE);
			
			ImageLoader.getInstance().displayImage(mRedDetail.photo, mAwardImageView);
			mAwardTitleTv.setText(mRedDetail.name);
			mAwardDescTv.setText(mRedDetail.content);
			
			// Both times end up in Date(long), which reads them as milliseconds since the epoch.
			long startTime = ModelUtils.parseLong(mRedDetail.sTime);
			long endTime = ModelUtils.parseLong(mRedDetail.eTime);
			mAwardDescTv.append("\n有效时间：");
			mAwardDescTv.append(mDateFormat.format(new Date(startTime)));
			mAwardDescTv.append(" - ");
			mAwardDescTv.append(mDateFormat.format(new Date(endTime)));
		}
		startAnim();
		// The pattern starts with a delay: wait 100 ms, vibrate 200 ms, wait 100 ms, vibrate 200
		// ms; a repeat index of -1 plays it only once.
		mVibrator.vibrate(new long[] { 100, 200, 100, 200 }, -1);
	}
	
	/**
	 * Hides the other two panels and fills the second set of award views from mRedDetail, with a
	 * fixed line of text placed before the award name.
	 */
	void onPrizePicked() {
		mPrizeView.setVisibility(View.GONE);
		mUnprizeView.setVisibility(View.GONE);
		mPrizePickedView.setVisibility(View.VISIBLE);
		
		ImageLoader.getInstance().displayImage(mRedDetail.photo, mAwardImageView2);

		mAwardTitleTv2.setText("恭喜您获得\n");
		mAwardTitleTv2.append(mRedDetail.name);
		
		long startTime = ModelUtils.parseLong(mRedDetail.sTime);
		long endTime = ModelUtils.parseLong(mRedDetail.eTime);
		
		mAwardDescTv2.setText(mRedDetail.content);
		mAwardDescTv2.append("\n有效时间：");
		mAwardDescTv2.append(mDateFormat.format(new Date(startTime)));
		mAwardDescTv2.append(" - ");
		mAwardDescTv2.append(mDateFormat.format(new Date(endTime)));
	}
	
	/**
	 * Claims the stored award for the logged-in user; success shows the picked panel, while any
	 * other error code shows the server's message in a toast and leaves the panels unchanged.
	 */
	private class PickTask extends AsyncTask<Void, Void , SResponseModel> {
		@Override
		protected SResponseModel doInBackground(Void... params) {
			SAccountModel account = AccountInfo.getInstance().getCurrentUser();
			return MerchantManager.getInstance().backRedRecord(account.serverid, mRedDetail.redId, mRedDetail.serialNumber);
		}
		
		@Override
		protected void onPostExecute(SResponseModel result) {
			// Cleared in both onPostExecute and onCancelled, so the field is non-null only while a
			// claim is running.
			mPickTask = null;
			if (result.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
				onPrizePicked();
			} else {
				Toast.makeText(ShakeActivity.this, result.message, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onCancelled() {
			mPickTask = null;
		}
	}
	
	/**
	 * Fetches the next award record without arguments. On success the first list entry, or null
	 * for an empty list, goes to onRedDetailGet. Otherwise the server's message is shown in a
	 * toast; the shake listener is already stopped, so the screen then reacts to no further
	 * shakes.
	 */
	private class GetTask extends AsyncTask<Void, Void, SResponseModel> {
		@Override
		protected SResponseModel doInBackground(Void... params) {
			return MerchantManager.getInstance().getRedPacketSequence();
		}
		
		@Override
		protected void onPostExecute(SResponseModel result) {
			mGetTask = null;
			Log.d(TAG, "getRedPacketSequence " + result);
			
			if (result.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
				// Only the first entry is used; any further entries in the list are ignored.
				onRedDetailGet(result.list.isEmpty() ? null : (SRedDetailModel) result.list.get(0));
			} else {
				Toast.makeText(ShakeActivity.this, result.message, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onCancelled() {
			mGetTask = null;
		}
	}
}
