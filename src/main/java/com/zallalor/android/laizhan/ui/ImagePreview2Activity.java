package com.zallalor.android.laizhan.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import com.zallalor.android.laizhan.model.Attachment;

import java.util.ArrayList;

/**
 * Pages through someone else's images, without deleting.
 */
public class ImagePreview2Activity extends ImagePreviewActivity {

    public static void startPreview(Context context, Attachment attachment) {
        ArrayList<Attachment> images = new ArrayList<Attachment>();
        images.add(attachment);
        Intent intent = new Intent(context, ImagePreview2Activity.class);
        intent.putParcelableArrayListExtra("ImagePreview2Activity:images", images);
        context.startActivity(intent);
    }

    @Override
    String extraPrefix() {
        return "ImagePreview2Activity:";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
