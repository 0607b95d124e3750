package com.zallalor.android.laizhan.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.model.Attachment;

import java.util.ArrayList;

/**
 * Pages through images and lets the user delete them; the images left go back as "images".
 */
public class ImagePreviewActivity extends BaseActivity {

    ArrayList<Attachment> mImages;
    ViewPager mViewPager;

    /** The prefix of this screen's extras. */
    String extraPrefix() {
        return "ImagePreviewActivity:";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mImages = savedInstanceState != null ? savedInstanceState.<Attachment>getParcelableArrayList("images")
                : getIntent().<Attachment>getParcelableArrayListExtra(extraPrefix() + "images");
        mImages = mImages == null ? new ArrayList<Attachment>() : new ArrayList<Attachment>(mImages);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = (ImageView) LayoutInflater.from(ImagePreviewActivity.this)
                        .inflate(R.layout.item_image, container, false);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(mImages.get(position).getUrl(), image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.setCurrentItem(getIntent().getIntExtra(extraPrefix() + "index", 0));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("images", mImages);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            new AlertDialog.Builder(this).setMessage(R.string.delete_image_confirm)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCurrent();
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, null).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void deleteCurrent() {
        if (!mImages.isEmpty()) {
            mImages.remove(mViewPager.getCurrentItem());
            mViewPager.getAdapter().notifyDataSetChanged();
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", mImages));
        if (mImages.isEmpty()) {
            finish();
        }
    }
}
