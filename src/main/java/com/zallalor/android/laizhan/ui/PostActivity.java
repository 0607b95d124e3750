/*
 * Screen for composing a post from text and photos. The grid shows mAttachments plus the
 * ImageAdapter.EMPTY_ATTACHMENT placeholder. Tapping the placeholder opens an action sheet to take
 * or pick a photo through ImageChooserManager, and each chosen image is added on the UI thread.
 * Tapping a photo opens ImagePreviewActivity, and its result replaces the whole list. The send
 * item runs a PostTask that uploads only the first attachment and, if that succeeds, saves a
 * DynamicModel with the remote path, size and text. The chooser type and file path are saved in
 * the instance state so the chooser can be rebuilt if the activity is recreated before its result
 * arrives.
 */
package com.zallalor.android.laizhan.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.baoyz.actionsheet.ActionSheet;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.manager.dynamicmanager.DynamicManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.uploadmanager.UploadManager;
import com.zallalor.android.laizhan.model.Attachment;
import com.zallalor.android.laizhan.model.DynamicModel;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.ui.adapter.ImageAdapter;
import com.zallalor.android.laizhan.ui.dialog.ProgressDialogFrag;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		ActionSheet.ActionSheetListener, ImageChooserListener {

	private static final String TAG = "PostActivity";
	/**
	 * Request code for the preview screen; the chooser results use 294 and 291 instead.
	 */
	private static final int REQUEST_PHOTOS = 789;

	@InjectView(R.id.edit_text1)
	EditText mEditText;

	@InjectView(R.id.gridview)
	GridView mGridView;

	ImageAdapter mAdapter;

	PostTask mPostTask;

	ProgressDialogFrag mProgressDialog;

	// chooser
	ImageChooserManager mImageChooserManager;

	/**
	 * Either 294 (capture) or 291 (pick); the chooser's result comes back with this value as its
	 * request code.
	 */
	int mChooserType;

	/**
	 * Value returned by choose(), kept so reinitializeImageChooser can rebuild the chooser after
	 * recreation.
	 */
	String mFilePath;

	/**
	 * Handed to the adapter and to PostTask; onActivityResult edits it in place, and the field
	 * itself is never reassigned.
	 */
	final ArrayList<Attachment> mAttachments = new ArrayList<Attachment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post);
		ButterKnife.inject(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Restored before any result is delivered, so a recreated activity can rebuild its chooser
		// with the same type and path.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("chooser_type")) {
				mChooserType = savedInstanceState.getInt("chooser_type");
			}
			if (savedInstanceState.containsKey("media_path")) {
				mFilePath = savedInstanceState.getString("media_path");
			}
		}

		mAdapter = new ImageAdapter(this, mAttachments);
		mAdapter.enableEmpty(1);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object object = parent.getItemAtPosition(position);
		if (object != null) {
			// Identity check against the adapter's placeholder item, not an equals comparison.
			if (object == ImageAdapter.EMPTY_ATTACHMENT) {
				ActionSheet.createBuilder(this, getSupportFragmentManager())
						.setTag("add-photo")
						.setCancelButtonTitle(R.string.btn_cancel)
						.setOtherButtonTitles(getString(R.string.take_photo),
								getString(R.string.pick_photo))
						.setCancelableOnTouchOutside(true).setListener(this).show();
			} else {
				Intent intent = new Intent(this, ImagePreviewActivity.class);
				// The preview screen receives the whole list and returns the edited list under
				// "images".
				intent.putParcelableArrayListExtra("ImagePreviewActivity:images", mAttachments);
				startActivityForResult(intent, REQUEST_PHOTOS);
			}
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Only the sheet tagged "add-photo" is handled; index 0 is the first title, take photo.
		if (actionSheet.getTag().equals("add-photo")) {
			// 294: capture a picture, 291: pick a picture
			mChooserType = (index == 0 ? 294 : 291);
			mImageChooserManager = new ImageChooserManager(this, mChooserType, ".laizhan_app", true);
			mImageChooserManager.setImageChooserListener(this);
			try {
				// If choose throws, the error is only logged and mFilePath keeps its previous
				// value.
				mFilePath = mImageChooserManager.choose();
			} catch (Exception e) {
				Log.e(TAG, "choose photo fail.", e);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Chooser results are not passed to super, and a result other than RESULT_OK is dropped.
		if (requestCode == 294 || requestCode == 291) {
			if (resultCode == RESULT_OK) {
				// The field is not saved, so it is null after recreation; it is rebuilt from the
				// restored type and path.
				if (mImageChooserManager == null) {
					reinitializeImageChooser();
				}
				mImageChooserManager.submit(requestCode, data);
			}
		} else {
			if (requestCode == REQUEST_PHOTOS && resultCode == RESULT_OK) {
				// The returned list replaces the current contents, so removals made in the preview
				// take effect here.
				List<Attachment> items = data.getParcelableArrayListExtra("images");
				mAttachments.clear();
				mAttachments.addAll(items);
				mAdapter.notifyDataSetChanged();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		// The adapter is changed only on the UI thread; runOnUiThread runs the block at once if
		// already on it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Attachment att = new Attachment(new File(image.getFilePathOriginal()));
				// Width and height arrive as strings; they are later sent as photo1w and photo1h.
				att.setWidth(ModelUtils.parseInteger(image.getMediaWidth()));
				att.setHeight(ModelUtils.parseInteger(image.getMediaHeight()));
				mAdapter.add(att);
			}
		});
	}

	@Override
	public void onError(final String reason) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(PostActivity.this, reason, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void reinitializeImageChooser() {
		mImageChooserManager = new ImageChooserManager(this, mChooserType, ".laizhan_app", true);
		mImageChooserManager.setImageChooserListener(this);
		mImageChooserManager.reinitialize(mFilePath);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("chooser_type", mChooserType);
		outState.putString("media_path", mFilePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the send item whether or not a task was started.
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.menu_send:
				if (mAttachments.isEmpty()) {
					Toast.makeText(this, R.string.pls_select_image, Toast.LENGTH_SHORT).show();
					break;
				}

				// Allows one upload at a time; onPostExecute clears mPostTask so sending works
				// again.
				if (mPostTask != null) {
					// if task exists.
					break;
				}

				// start task.
				mPostTask = new PostTask(mAttachments.get(0), mEditText.getText().toString());
				mPostTask.execute();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	private class PostTask extends AsyncTask<Void, Void, SResponseModel> {
		Attachment mAttachment;
		String mContent;

		public PostTask(Attachment attachment, String content) {
			mAttachment = attachment;
			mContent = content;
		}

		@Override
		protected void onPreExecute() {
			// Kept in the activity field so onPostExecute can dismiss it.
			mProgressDialog = ProgressDialogFrag.newInstance();
			mProgressDialog.show(getSupportFragmentManager(), "progress");
		}

		@Override
		protected SResponseModel doInBackground(Void... params) {
			SAccountModel accountModel = AccountInfo.getInstance().getCurrentUser();
			DynamicModel dynamicModel = new DynamicModel();
			// Runs off the UI thread. The save step happens only if this upload reports
			// KOPERATIONSUCCESS; otherwise the upload response itself is returned.
			SResponseModel responseModel = UploadManager.getInstance().uploadPhoto(accountModel.accountid,
					mAttachment.getLocalPath());
			if (responseModel.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
				// The first list entry holds the uploaded photo's remote path.
				String remotePath = (String) responseModel.list.get(0);
				dynamicModel.photo1 = remotePath;
				dynamicModel.photo1w = String.valueOf(mAttachment.getWidth());
				dynamicModel.photo1h = String.valueOf(mAttachment.getHeight());
				dynamicModel.serverid = AccountInfo.getInstance().getCurrentUser().serverid;
				dynamicModel.content = mContent;

				responseModel = DynamicManager.getInstance().saveDynamic(dynamicModel);
			}
			return responseModel;
		}

		@Override
		protected void onPostExecute(SResponseModel result) {
			mPostTask = null;
			// dismissAllowingStateLoss avoids an exception if the activity has already saved its
			// state. On success the screen closes; on failure the server message is shown.
			mProgressDialog.dismissAllowingStateLoss();
			if (result.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
				finish();
			} else {
				Toast.makeText(PostActivity.this, result.message, Toast.LENGTH_SHORT).show();
			}

		}
	}

}
