/*
 * Shows one red detail passed in through its start intent. startRedDetailActivity puts the model
 * in as an extra, and onCreate reads it back as a serializable extra. It then binds the views and
 * fills in the image, the name with its slogan, and the content with a validity period.
 */
package com.zallalor.android.laizhan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.SRedDetailModel;
import com.zallalor.android.laizhan.util.ModelUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RedDetailActivity extends BaseActivity {

    /**
     * Extra key shared by startRedDetailActivity and onCreate.
     */
    private static final String PARAM_RED_DETAIL = "RedDetailActivity:red";

    @InjectView(R.id.image_title2)
    ImageView mTitleImageView;

    @InjectView(R.id.image_prize2)
    ImageView mImageView;

    @InjectView(R.id.text_title2)
    TextView mTitleTv;

    @InjectView(R.id.text_desc2)
    TextView mDescTv;

    SRedDetailModel mRedDetail;


    public static void startRedDetailActivity(Context context, SRedDetailModel red) {
        Intent intent = new Intent(context, RedDetailActivity.class);
        intent.putExtra(PARAM_RED_DETAIL, red);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_price_picked);
        ButterKnife.inject(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The extra must be present, because every later line reads fields of mRedDetail without a
        // null check.
        mRedDetail = (SRedDetailModel) getIntent().getSerializableExtra(PARAM_RED_DETAIL);
        Log.d("RedDetailActivity", "onCreate " + mRedDetail);

        setTitle(mRedDetail.serialNumber);

        // INVISIBLE hides the title image but keeps its space in the layout.
        mTitleImageView.setVisibility(View.INVISIBLE);
        ImageLoader.getInstance().displayImage(mRedDetail.photo, mImageView);

        mTitleTv.setText(mRedDetail.name);
        mTitleTv.append("\n");
        mTitleTv.append(mRedDetail.slogan);

        // Both values are turned into Date objects, so they are read as epoch milliseconds.
        long startTime = ModelUtils.parseLong(mRedDetail.sTime);
        long endTime = ModelUtils.parseLong(mRedDetail.eTime);

        // Formats to the minute in the device's default locale and time zone, and the period is
        // shown as start - end.
        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        mDescTv.setText(mRedDetail.content);
        mDescTv.append("\n");
        mDescTv.append("有效时间：");
        mDescTv.append(fmt.format(new Date(startTime)));
        mDescTv.append(" - ");
        mDescTv.append(fmt.format(new Date(endTime)));
    }


}
