/*
 * Base activity that the app's screens extend. On creation it shows a toast when there is no
 * network, and on every resume it cancels the notification with id 0. It wraps the image chooser
 * library, so a subclass can call chooseImage and get results through the ImageChooserListener
 * callbacks. The chooser type and the returned file path are saved in the instance state and read
 * back in onCreate, so onActivityResult can rebuild the chooser if the activity was recreated
 * while the picker was open. The action bar home button acts as back.
 */
package com.zallalor.android.laizhan.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

public class BaseActivity extends ActionBarActivity implements ImageChooserListener {
    private static final String TAG = "BaseActivity";

    NotificationManager mNotificationManager;
    ImageChooserManager mImageChooserManager;
    /**
     * Kept in the instance state because reinitializeImageChooser needs both values after the
     * activity is recreated.
     */
    int mChooserType;
    String mFilePath;
    TextView mActionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (!PublicDefine.isNetworkConnected()) {
            Toast.makeText(this, R.string.network_connect_failed, Toast.LENGTH_LONG).show();
        }

        // Reads back the keys that onSaveInstanceState writes; each is taken only if present, so a
        // first launch keeps the defaults.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                mChooserType = savedInstanceState.getInt("chooser_type");
            }
            if (savedInstanceState.containsKey("media_path")) {
                mFilePath = savedInstanceState.getString("media_path");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //cancel notification
        mNotificationManager.cancel(0);
    }

    public void chooseImage(int choosetype) {
        mChooserType = choosetype;
        mImageChooserManager = new ImageChooserManager(this,
                mChooserType, ".laizhan_app", true);
        mImageChooserManager.setImageChooserListener(this);

        try {
            // The returned path is stored for a later rebuild; a failure is only logged and leaves
            // the previous path in place.
            mFilePath = mImageChooserManager.choose();
        } catch (Exception e) {
            Log.e(TAG, "choose photo fail.", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // image chooser request codes
        if ((requestCode == 294 || requestCode == 291) && resultCode == Activity.RESULT_OK) {
            // After recreation the manager is null, so it is rebuilt from the restored type and
            // path before the result is submitted.
            if (mImageChooserManager == null) {
                reinitializeImageChooser();
            }
            mImageChooserManager.submit(requestCode, data);
        }
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
    }

    @Override
    public void onError(final String reason) {
        // Posts to the UI thread so the toast is shown there, whatever thread reports the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, reason, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void reinitializeImageChooser() {
        mImageChooserManager = new ImageChooserManager(this,
                mChooserType, ".laizhan_app", true);
        mImageChooserManager.setImageChooserListener(this);
        mImageChooserManager.reinitialize(mFilePath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("chooser_type", mChooserType);
        outState.putString("media_path", mFilePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mActionBarTitle != null) {
            mActionBarTitle.setText(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Home goes back and counts as handled; other items return the superclass result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
