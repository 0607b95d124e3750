/*
 * Shows a seller's profile from an SAccountModel: a strip of photos that open a preview when
 * tapped, a star rating and several text fields. It can optionally reload the account from the
 * server once the view exists. onViewCreated binds the views, draws the account it holds through
 * refreshUI and, when auto refresh is on and no task is running, starts RefreshTask with the
 * account's server id. A successful response is drawn through the same refreshUI.
 */
package com.zallalor.android.laizhan.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.accountmanager.AccountManager;
import com.zallalor.android.laizhan.model.Attachment;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.util.DBHelper;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class SellerProfileFrag extends BaseFragment {
	private static final String KEY_USER = "SellerProfileFrag:user";
	private static final String KEY_REFRESH = "SellerProfileFrag:refresh";
	/**
	 * Same as the two-argument factory with no server reload.
	 */
	public static SellerProfileFrag newInstance(SAccountModel user) {
		return newInstance(user, false);
	}
	public static SellerProfileFrag newInstance(SAccountModel user, boolean autoRefresh) {
		SellerProfileFrag frag = new SellerProfileFrag();
		frag.mUser = user;
		frag.mAutoRefresh = autoRefresh;
		// The bundle copy is what survives when the system recreates the fragment with its
		// no-argument constructor; the two fields set above are lost then.
		Bundle b = new Bundle();
		b.putSerializable(KEY_USER, user);
		b.putSerializable(KEY_REFRESH, autoRefresh);
		frag.setArguments(b);
		return frag;
	}
	
	SAccountModel mUser;
	boolean mAutoRefresh;
	/**
	 * Non-null only while a refresh runs; both task callbacks clear it, so onViewCreated won't
	 * start a second task over a running one.
	 */
	RefreshTask mRefreshTask;
	
	@InjectView(R.id.photo_container)
	LinearLayout mPhotoContainer;
	@InjectView(R.id.text_signature)
	TextView mSignatureTv;
	@InjectView(R.id.text_games)
	TextView mGamesTv;
	@InjectView(R.id.text_stores)
	TextView mStoresTv;
	@InjectView(R.id.rating_bar)
	RatingBar mRatingBar;
	@InjectView(R.id.text_occupation)
	TextView mOccupationTv;
	@InjectView(R.id.text_city)
	TextView mCityTv;
	@InjectView(R.id.text_constellation)
	TextView mConstellationTv;
	@InjectView(R.id.text_hobbies)
	TextView mHobbiesTv;
	@InjectView(R.id.text_height)
	TextView mHeightTv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null mUser means the fragment was rebuilt by the system rather than built by
		// newInstance, so both values are read back from the arguments.
		if (mUser == null) {
			mUser = (SAccountModel) getArguments().getSerializable(
					KEY_USER);
			mAutoRefresh = getArguments().getBoolean(KEY_REFRESH);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to
		// container itself.
		return inflater.inflate(R.layout.frag_profile, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views must be bound before refreshUI runs, because refreshUI checks mPhotoContainer to
		// decide whether there are views to fill.
		ButterKnife.inject(this, view);
		refreshUI(mUser);
		if (mAutoRefresh) {
			if (mRefreshTask == null) {
				mRefreshTask = new RefreshTask();
				mRefreshTask.execute(mUser.serverid);
			}
		}
	}
	
	/**
	 * Redraws everything from account, but only while views are bound; after onDestroyView has
	 * reset them, mPhotoContainer is null and a late refresh result is ignored.
	 */
	void refreshUI(SAccountModel account) {
		if (mPhotoContainer != null) {
			final LayoutInflater inflater = LayoutInflater.from(getActivity());
			
			// The cast to ArrayList matters because the same list is later handed to
			// putParcelableArrayListExtra, which takes an ArrayList.
			final ArrayList<Attachment> photos = (ArrayList<Attachment>) ModelUtils.getAllPhotos(account, true);
			// Old photo views are removed first, so a second call, such as after a refresh,
			// replaces the strip instead of adding to it.
			mPhotoContainer.removeAllViews();
			if (photos != null) {
				for (Iterator<Attachment> i = photos.iterator(); i.hasNext(); ) {
					final Attachment photo = i.next();
					View item = inflater.inflate(R.layout.item_photo, mPhotoContainer, false);
					ImageView imageView = (ImageView) item.findViewById(R.id.image1);
					View divider = item.findViewById(R.id.divider);
					// Each photo but the last shows its divider: with three photos the first two
					// get VISIBLE and the third GONE.
					divider.setVisibility(i.hasNext() ? View.VISIBLE : View.GONE);
					// The click handler reads the photo back from this tag and finds its position
					// in photos, so the preview opens on the tapped image with the whole list
					// available.
					imageView.setTag(photo);
					
					mPhotoContainer.addView(item);
					ImageLoader.getInstance().displayImage(photo.getUrl(), imageView);
					imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Attachment att = (Attachment) v.getTag();
							Intent intent = new Intent(getActivity(), ImagePreview2Activity.class);
							intent.putParcelableArrayListExtra("ImagePreview2Activity:images", photos);
							intent.putExtra("ImagePreview2Activity:index", photos.indexOf(att));
							startActivity(intent);
						}
					});
				}
			}
		
			mSignatureTv.setText(account.signature);
			mGamesTv.setText(DBHelper.formatGameIds(account.games));
			mStoresTv.setText(DBHelper.formatStoreIds(account.stores));
			mRatingBar.setRating(ModelUtils.parseFloat(account.star));
			mOccupationTv.setText(account.job);
			mCityTv.setText(DBHelper.queryCityName(account.city));
			mConstellationTv.setText(account.constellation);
			mHobbiesTv.setText(account.hobby);
			// The unit is appended to the raw height text, so a height of 175 reads 175cm.
			mHeightTv.setText(account.height);
			mHeightTv.append("cm");
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}
	
	/**
	 * Looks the account up by server id off the main thread; onPostExecute runs on the main thread
	 * and redraws only when the error code reports success, using the first entry of the result
	 * list.
	 */
	private class RefreshTask extends AsyncTask<String, Void, SResponseModel> {
		@Override
		protected SResponseModel doInBackground(String... params) {
			return AccountManager.getInstance().findAccount(params[0]);
		}
		
		@Override
		protected void onPostExecute(SResponseModel result) {
			// Cleared before the result is checked so a later onViewCreated can start a new
			// refresh whatever this one returned.
			mRefreshTask = null;
			if (result.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
				refreshUI((SAccountModel) result.list.get(0));
			}
		}
		
		@Override
		protected void onCancelled() {
			mRefreshTask = null;
		}
	}
}
