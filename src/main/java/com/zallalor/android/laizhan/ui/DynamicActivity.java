/*
 * Shows one post with its author header and a paged list of replies, and lets a signed-in user
 * reply, praise the post or open the gift screen for its author. The author and post arrive as
 * serializable intent extras from startDynamicActivity. onCreate adds the header rows, injects the
 * views and starts loader 0 at start index 0. Pulling from the end or reaching the last row
 * restarts the same loader with the current reply count, and onLoadFinished merges each result
 * into mReviews, the list the ReplyAdapter shows. Replies are sent on SendTask and praises on
 * PraiseTask, and each reports back on the UI thread.
 */
package com.zallalor.android.laizhan.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.zallalor.android.laizhan.Constants;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.dynamicmanager.DynamicManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.Attachment;
import com.zallalor.android.laizhan.model.DynamicModel;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SDynamicReviewsModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.model.User;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.ui.adapter.ReplyAdapter;
import com.zallalor.android.laizhan.ui.dialog.NoUserDialogFrag;
import com.zallalor.android.laizhan.ui.dialog.ProgressDialogFrag;
import com.zallalor.android.laizhan.ui.loader.DynamicReviewLoader;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.zallalor.android.laizhan.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class DynamicActivity extends BaseListActivity implements
		LoaderManager.LoaderCallbacks<List<SDynamicReviewsModel>> {

	private static final String TAG = "DynamicActivity";

	/**
	 * Extra keys are prefixed with TAG so they stay distinct from other extras in the intent.
	 */
	private static final String PARAM_AUTHOR = TAG + ":author",
			PARAM_DYNAMIC = TAG + ":dynamic";

	/**
	 * Non-null while a reply is being sent; sendReply checks it to refuse a second send, and both
	 * onPostExecute and onCancelled set it back to null.
	 */
	SendTask mSendTask;
	SAccountModel mAuthor;
	DynamicModel mDynamic;
	ReplyAdapter mAdapter;
	/**
	 * The adapter is built on this same list, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	final List<SDynamicReviewsModel> mReviews = new ArrayList<SDynamicReviewsModel>();
	View mHeaderView;
	/**
	 * Set from each load, so paging on last-item-visible stops while the latest load reports no
	 * more.
	 */
	boolean mHasMore = true;

	ProgressDialogFrag mProgressDialog;

	/**
	 * onCreate and rebindHeader read fields of both models straight away, so neither author nor
	 * dynamic may be null.
	 */
	public static void startDynamicActivity(Context context,
			SAccountModel author, DynamicModel dynamic) {
		Intent intent = new Intent(context, DynamicActivity.class);
		intent.putExtra(PARAM_AUTHOR, author);
		intent.putExtra(PARAM_DYNAMIC, dynamic);
		context.startActivity(intent);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_dynamic);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHeaderView = getLayoutInflater().inflate(
				R.layout.list_header_dynamic, null);
		int margin = getResources().getDimensionPixelOffset(
				R.dimen.common_margin);
		// The cast requires the list view's parent to be a FrameLayout; any other parent throws
		// ClassCastException here.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getListView()
				.getLayoutParams();
		lp.setMargins(margin, 0, margin, 0);
		getListView().setLayoutParams(lp);
		// Headers go in as divider, post header, divider, so list positions run three ahead of
		// adapter positions.
		getListView().addHeaderView(
				getLayoutInflater().inflate(R.layout.list_divider, null));
		getListView().addHeaderView(mHeaderView);
		getListView().addHeaderView(
				getLayoutInflater().inflate(R.layout.list_divider, null));

		getListView().addFooterView(
				getLayoutInflater().inflate(R.layout.list_divider, null));

		// Injection has to happen before mEditText and mSendButton are used below.
		ButterKnife.inject(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button is enabled only while the field holds at least one character.
				mSendButton.setEnabled(!TextUtils.isEmpty(s));
			}
		});
		// The watcher fires only on edits, so the button must start disabled to match the empty
		// field.
		mSendButton.setEnabled(false);

		// With the empty view removed, the list and its post header stay visible even when there
		// are no replies.
		mStandardEmptyView.setVisibility(View.GONE);
		getPullRefreshListView().setEmptyView(null);

		mAuthor = (SAccountModel) getIntent().getSerializableExtra(PARAM_AUTHOR);
		mDynamic = (DynamicModel) getIntent().getSerializableExtra(PARAM_DYNAMIC);

		mAdapter = new ReplyAdapter(DynamicActivity.this, mReviews);
		getPullRefreshListView().setAdapter(mAdapter);
		rebindHeader();

		// Only pulling up at the bottom triggers a refresh, and that refresh fetches the next
		// page.
		getPullRefreshListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		getPullRefreshListView().setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.d(TAG, DynamicActivity.this + " load more data");
						Bundle b = new Bundle();
						// The next page starts after the loaded replies; for example, with 20
						// replies shown, start-index is 20. restartLoader drops the old loader and
						// calls onCreateLoader with this bundle.
						b.putInt("start-index", mReviews.size());
						getSupportLoaderManager().restartLoader(0, b,
								DynamicActivity.this);
					}
				});

		getPullRefreshListView().setOnLastItemVisibleListener(
				new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// An empty list means the first load has not filled anything yet, so
						// paging waits for it; mHasMore stops paging once a load reports the end.
						if (mHasMore && !mReviews.isEmpty()) {
							Log.d(TAG, DynamicActivity.this + " load more data");
							Bundle b = new Bundle();
							b.putInt("start-index", mReviews.size());
							getSupportLoaderManager().restartLoader(0, b,
									DynamicActivity.this);
						}
					}
				});

		Bundle b = new Bundle();
		b.putInt("start-index", 0);
		// initLoader reuses an existing loader 0, so this bundle is used only when no loader
		// exists yet.
		getSupportLoaderManager().initLoader(0, b, this);

		Log.d(TAG, DynamicActivity.this + " init data");
	}

	void rebindHeader() {
		ImageLoader.getInstance().displayImage(
				mAuthor.photo1, mPortraitImageView,
				Constants.USER_PORTRAIT_DISPLAY_OPTIONS);

		mNameTv.setText(mAuthor.username);
		// The post time is stored as a string, parsed here and shown relative to now.
		long time = ModelUtils.parseLong(mDynamic.time);
		mTimeTv.setText(Utils.formatTimeIntervalSinceNow(DynamicActivity.this, time));
		mContentTv.setText(mDynamic.content);
		mContentTv.setVisibility(TextUtils.isEmpty(mDynamic.content) ? View.GONE : View.VISIBLE);
		mFavoriteBtn.setSelected(true);

		// The stored width and height give a first ratio so the view reserves space before the
		// bitmap arrives; onLoadingComplete then replaces it with the real one, for example 400 /
		// 600 ≈ 0.667 for a 600×400 bitmap.
		mImageView.setHeightRatio(ModelUtils.getImageRatio(mDynamic.photo1w,
				mDynamic.photo1h));

		ImageLoader.getInstance().displayImage(mDynamic.photo1, mImageView,
				null, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage != null) {
							DynamicHeightImageView imageView = (DynamicHeightImageView) view;
							imageView.setHeightRatio((double) loadedImage
									.getHeight() / loadedImage.getWidth());
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

		List<User> users = new ArrayList<User>();
		// Clearing first keeps repeated calls from stacking duplicate rows.
		mFavoriteContainer.removeAllViews();
		// When there are no users, the divider and the container are both hidden so the header
		// shows no empty row.
		if (users == null || users.isEmpty()) {
			mFavoriteDivider.setVisibility(View.GONE);
			mFavoriteContainer.setVisibility(View.GONE);
		} else {
			mFavoriteDivider.setVisibility(View.VISIBLE);
			mFavoriteContainer.setVisibility(View.VISIBLE);
			for (User user : users) {
				View view = getLayoutInflater().inflate(
						R.layout.item_favorite_user, mFavoriteContainer, false);

				ImageView imageView = (ImageView) view
						.findViewById(R.id.image1);
				mFavoriteContainer.addView(view);
				ImageLoader.getInstance().displayImage(user.getPortrait().getUrl(),
						imageView);
			}
		}
	}

	@Override
	public Loader<List<SDynamicReviewsModel>> onCreateLoader(int id, Bundle args) {
		// The loader is keyed by the author's server id and the post time, with index giving how
		// many replies to skip.
		int index = args.getInt("start-index");
		Log.d(TAG, "onCreateLoader " + index);
		return new DynamicReviewLoader(this, mAuthor.serverid, mDynamic.time, index);
	}

	@Override
	public void onLoadFinished(Loader<List<SDynamicReviewsModel>> loader,
			List<SDynamicReviewsModel> data) {
		Log.d(TAG, "onLoadFinished " + data);
		// The latest load decides whether more can be paged in.
		mHasMore = ((DynamicReviewLoader) loader).isHasMore();
		// Both casts rely on loader id 0 always being created as a DynamicReviewLoader in
		// onCreateLoader.
		int index = ((DynamicReviewLoader) loader).getStartIndex();

		List<SDynamicReviewsModel> added = new ArrayList<SDynamicReviewsModel>();
		// Duplicates are dropped through SDynamicReviewsModel's equals, so a reply already
		// present, such as one added by SendTask, is not shown twice.
		for (SDynamicReviewsModel review : data) {
			if (!mReviews.contains(review)) {
				added.add(review);
			}
		}
		// A load from index 0 puts new replies in front; for example, if the list holds B and the
		// load returns A and B, only A is inserted at the top. Later pages are appended at the
		// end.
		if (index == 0) {
			mReviews.addAll(0, added);
		} else {
			mReviews.addAll(added);
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if (getPullRefreshListView() != null) {
			getPullRefreshListView().onRefreshComplete();
		}
		// The list is shown after every load, including one that returns no replies.
		setListShown(true);
	}

	/**
	 * Nothing to release, because the merged replies live in the activity's own list.
	 */
	@Override
	public void onLoaderReset(Loader<List<SDynamicReviewsModel>> loader) {

	}

	@OnClick(R.id.image2)
	void gotoImagePreview() {
		Attachment att = new Attachment(mDynamic.photo1);
		ImagePreview2Activity.startPreview(DynamicActivity.this, att);
	}

	@OnClick(R.id.button1)
	void sendReply() {
		// Without a signed-in user a dialog is shown instead of sending; an empty text or a send
		// already in flight is ignored.
		SAccountModel account = AccountInfo.getInstance().getCurrentUser();
		if (account == null) {
			NoUserDialogFrag dialog = NoUserDialogFrag.newInstance();
			dialog.show(getSupportFragmentManager(), "no-user");
		} else {
			String content = mEditText.getText().toString();
			if (!TextUtils.isEmpty(content) && mSendTask == null) {
				mSendTask = new SendTask();
				mSendTask.execute(new String[] { content });
			}
		}
	}

	@OnClick(R.id.btn_favorite)
	void toggleFavorite() {
		SAccountModel account = AccountInfo.getInstance().getCurrentUser();
		if (account == null) {
			NoUserDialogFrag dialog = NoUserDialogFrag.newInstance();
			dialog.show(getSupportFragmentManager(), "no-user");
			return;
		}
		// Each tap sends a praise with the current user's server id; the server's reply decides
		// whether it counts.
		new PraiseTask().execute(account.serverid);
	}

	/**
	 * Praises the post as the post list does: once per user, a second time gives 122.
	 */
	private class PraiseTask extends AsyncTask<String, Void, SResponseModel> {
		@Override
		protected SResponseModel doInBackground(String... params) {
			// The post is identified by its author's server id and time, and params[0] is the
			// praising user's server id.
			return DynamicManager.getInstance().praise(mDynamic.serverid, mDynamic.time, params[0]);
		}

		@Override
		protected void onPostExecute(SResponseModel responseModel) {
			if (responseModel.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
				// The praise count is held as a string, so it is parsed, incremented and stored
				// back; for example, "7" becomes "8".
				mDynamic.praise = String.valueOf(ModelUtils.parseInteger(mDynamic.praise) + 1);
				Toast.makeText(DynamicActivity.this, R.string.success_praise, Toast.LENGTH_SHORT).show();
			} else if (responseModel.errorcode == ErrorCodeDefine.KPRAISE_ERROR) {
				Toast.makeText(DynamicActivity.this, R.string.error_praise_again, Toast.LENGTH_SHORT).show();
			} else {
				// For any other error code the server's own message is shown.
				Toast.makeText(DynamicActivity.this, responseModel.message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@OnClick(R.id.btn_gift)
	void giveGift() {
		SAccountModel account = AccountInfo.getInstance().getCurrentUser();
		if (account == null) {
			NoUserDialogFrag dialog = NoUserDialogFrag.newInstance();
			dialog.show(getSupportFragmentManager(), "no-user");
		} else if (account.equals(mAuthor)) {
			Toast.makeText(DynamicActivity.this, R.string.gift_self,
					Toast.LENGTH_SHORT).show();
		} else {
			GiftActivity.startGiftActivity(DynamicActivity.this, mAuthor, mDynamic.time);
		}
	}

	private class SendTask extends AsyncTask<String, Void, SResponseModel> {

		SDynamicReviewsModel mReview;

		@Override
		protected void onPreExecute() {
			// The dialog is shown before the background work starts and is dismissed in both
			// onPostExecute and onCancelled.
			mProgressDialog = ProgressDialogFrag.newInstance();
			mProgressDialog.show(getSupportFragmentManager(), "progress");
		}

		@Override
		protected SResponseModel doInBackground(String... params) {
			// A local reply model is built so it can be shown at once on success: serverid is the
			// post author's id, serverid2 the replier's, and time2 comes from the device clock.
			SAccountModel self = AccountInfo.getInstance().getCurrentUser();
			mReview = new SDynamicReviewsModel();
			mReview.serverid = mAuthor.serverid;
			mReview.serverid2 = self.serverid;
			mReview.time = mDynamic.time;
			mReview.time2 = String.valueOf(System.currentTimeMillis());
			mReview.content = params[0];
			mReview.nickName = self.username;
			mReview.photo = self.photo1;
			// Only the author id, post time and content go to the server; the other fields are for
			// local display.
			return DynamicManager.getInstance().saveDynamicReviews(
					mReview.serverid, mReview.time, mReview.content);
		}

		@Override
		protected void onPostExecute(SResponseModel result) {
			// The task is cleared before the result is checked, so a failed send can be retried.
			mSendTask = null;
			// dismissAllowingStateLoss lets the dialog close even if the result arrives after the
			// activity has saved its state.
			mProgressDialog.dismissAllowingStateLoss();

			if (result.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
				// Clearing the text also disables the send button through the text watcher.
				mEditText.setText(null);
				mEditText.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

				// 102表示发布成功
				mReviews.add(0, mReview);
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(DynamicActivity.this, result.message,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			mSendTask = null;
			mProgressDialog.dismissAllowingStateLoss();
		}

	}

	/**
	 * These fields are package-private so that DynamicActivity$$ViewInjector, in the same package,
	 * can assign and clear them.
	 */
	@InjectView(R.id.edit_text1)
	EditText mEditText;

	@InjectView(R.id.button1)
	Button mSendButton;

	@InjectView(R.id.image1)
	ImageView mPortraitImageView;

	@InjectView(R.id.image2)
	DynamicHeightImageView mImageView;

	@InjectView(R.id.text1)
	TextView mNameTv;

	@InjectView(R.id.text2)
	TextView mTimeTv;

	@InjectView(R.id.text3)
	TextView mContentTv;

	@InjectView(R.id.favorite_divider)
	View mFavoriteDivider;

	@InjectView(R.id.favorite_container)
	LinearLayout mFavoriteContainer;

	@InjectView(R.id.btn_favorite)
	ImageButton mFavoriteBtn;

}
