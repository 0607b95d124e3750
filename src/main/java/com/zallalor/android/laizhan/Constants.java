/*
 * Holds one shared set of Universal Image Loader display options for user portraits.
 */
package com.zallalor.android.laizhan;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Constants {

    /**
     * The default portrait drawable shows while loading, for an empty URI and on failure, and
     * loaded images are cached in memory and on disk.
     */
    public static final DisplayImageOptions USER_PORTRAIT_DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_user)
            .showImageForEmptyUri(R.drawable.default_user)
            .showImageOnFail(R.drawable.default_user)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
}
