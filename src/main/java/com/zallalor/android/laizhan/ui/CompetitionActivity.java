/*
 * Shows one match that arrives as a serializable intent extra: its name as the title, a photo
 * whose height follows the image's aspect ratio, a background image, a text block, and an enroll
 * button. The button's state comes from the match's status and flag. Tapping it opens
 * EnrollMatchActivity for a result with request code 9. An OK result sets the flag to "1" in
 * memory and disables the button. Start it through startCompetitionActivity, since onCreate
 * dereferences the extra without a null check.
 */
package com.zallalor.android.laizhan.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SMatchInfo;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DateFormat;
import java.util.Date;

public class CompetitionActivity extends BaseActivity {

    private static final String TAG = "CompetitionActivity";

    /**
     * The key is built from TAG, giving "CompetitionActivity:competition"; EnrollMatchActivity
     * uses its own key constant.
     */
    private static final String PARAM_COMPETITION = TAG + ":competition";

    /**
     * The match is put as an extra and read back in onCreate with getSerializableExtra, so it
     * travels as a Serializable copy.
     */
    public static void startCompetitionActivity(Context context, SMatchInfo competition) {
        Intent intent = new Intent(context, CompetitionActivity.class);
        intent.putExtra(PARAM_COMPETITION, competition);
        context.startActivity(intent);
    }

    @InjectView(R.id.image1) DynamicHeightImageView mImageView;
    @InjectView(R.id.image2) ImageView mBgImageView;

    @InjectView(R.id.text1) TextView mContentTv;

    @InjectView(R.id.button1) Button mButton;


    /**
     * A date-only formatter for the default locale, created once per activity instance and shared
     * by the start and end time lines.
     */
    DateFormat mDateFormat;
    SMatchInfo mCompetition;

    public CompetitionActivity() {
        mDateFormat = DateFormat.getDateInstance();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition);
        ButterKnife.inject(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This is null if the activity was launched without the extra, and every later line in
        // onCreate would then fail.
        mCompetition = (SMatchInfo) getIntent().getSerializableExtra(PARAM_COMPETITION);
        Log.d(TAG, "onCreate " + mCompetition);

        setTitle(mCompetition.name);

        // A provisional ratio from the model's width and height lets the view reserve space before
        // the bitmap arrives; onLoadingComplete replaces it with the real ratio.
        mImageView.setHeightRatio(ModelUtils.getImageRatio(mCompetition.width, mCompetition.height));
        ImageLoader.getInstance().displayImage(mCompetition.photo, mImageView, null,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            DynamicHeightImageView imageView = (DynamicHeightImageView) view;
                            // The ratio is height over width; for example, a 600-wide, 400-high
                            // bitmap gives 400/600 ≈ 0.667, so the view is about two thirds as
                            // tall as it is wide.
                            imageView.setHeightRatio((double) loadedImage.getHeight() / (double) loadedImage.getWidth());
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
        ImageLoader.getInstance().displayImage(mCompetition.background, mBgImageView);

        StringBuilder sb = new StringBuilder();
        // Each section is added only when present. Venue and dates are prefixed with a newline, so
        // if the content is empty the text begins with a blank line.
        if (!TextUtils.isEmpty(mCompetition.content)) {
            sb.append(mCompetition.content);
        }
        if (!TextUtils.isEmpty(mCompetition.venue)) {
            sb.append("\n").append("举办地点：").append(mCompetition.venue);
        }

        // A parsed value of 0 skips the line; any other value is taken as epoch milliseconds by
        // the Date constructor.
        long time = ModelUtils.parseLong(mCompetition.startTime);
        if (time != 0) {
            sb.append("\n").append("开始时间：").append(mDateFormat.format(new Date(time)));
        }

        time = ModelUtils.parseLong(mCompetition.endTime);
        if (time != 0) {
            sb.append("\n").append("结束时间：").append(mDateFormat.format(new Date(time)));
        }
        mContentTv.setText(sb.toString());

        // Status 0 shows the button; any other status hides it. Within status 0, flag 1 means
        // already enrolled, shown disabled as "已报名".
        int status = ModelUtils.parseInteger(mCompetition.status);
        if (status == 0) {
            if (ModelUtils.parseInteger(mCompetition.flag) == 1) {
                mButton.setEnabled(false);
                mButton.setText("已报名");
            } else {
                mButton.setEnabled(true);
                mButton.setText("我要报名");
            }
        } else {
            mButton.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.button1)
    void enrollCompetition() {
        // Only flag 0 launches enrollment, so once onActivityResult sets the flag to "1", further
        // clicks do nothing.
        if (ModelUtils.parseInteger(mCompetition.flag) == 0) {
            Intent intent = new Intent(this, EnrollMatchActivity.class);
            intent.putExtra(EnrollMatchActivity.PARAM_COMPETITION, mCompetition);
            startActivityForResult(intent, 9);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 9 must match the one passed in enrollCompetition. Other request codes go
        // to super.
        if (requestCode == 9) {
            if (resultCode == RESULT_OK) {
                // The flag changes only on this in-memory copy; the list screen reloads its data
                // separately.
                mCompetition.flag = "1";
                mButton.setEnabled(false);
                mButton.setText("已报名");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
