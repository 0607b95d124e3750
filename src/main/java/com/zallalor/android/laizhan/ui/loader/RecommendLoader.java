package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.zallalor.android.laizhan.manager.recommendlistmanager.RecommendListManager;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads recommendations into two lists. A refresh reloads the first page of both lists. Otherwise
 * the loader appends the next page of normal recommends to a copy of the old data.
 */
public class RecommendLoader extends AsyncTaskLoader<RecommendLoader.RecommendInfo> {

    private static final String TAG = "RecommendLoader";

    private RecommendInfo mData;

    private ContentObserver mObserver;

    private boolean mRefreshing;
    private boolean mHasMore;

    private final int PAGE_SIZE = 10;
    final RecommendInfo mOldData;

    public static class RecommendInfo {
        public List<Object> specialRecommends = new ArrayList<Object>();
        public List<Object> normalRecommends  = new ArrayList<Object>();
    }


    /**
     * old must not be null when not refreshing or when a refresh request fails, because its lists
     * are copied in those paths. The old lists are copied into a new RecommendInfo and not
     * modified.
     */
    public RecommendLoader(Context context, RecommendInfo old, boolean refreshing) {
        super(context);
        mOldData = old;
        mRefreshing = refreshing;

        mHasMore = true;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isHasMore() {
        return mHasMore;
    }

    @Override
    public RecommendInfo loadInBackground() {
        RecommendInfo recommend = new RecommendInfo();

        if (mRefreshing) {
            // Special recommends are fetched with list type 0, offset 0 and a fixed count of 5,
            // outside the normal paging.
            SResponseModel response = RecommendListManager.getInstance().getRecommends(0,0,5);

            if (response.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                recommend.specialRecommends.addAll(response.list);
            }
            else {
                // On any other errorcode, the previous special list is carried over unchanged.
                recommend.specialRecommends.addAll(mOldData.specialRecommends);
            }

            response = RecommendListManager.getInstance().getRecommends(1,0,PAGE_SIZE);

            if (response.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                // A short page means there is nothing more to load. For example, 6 rows against 10
                // clears mHasMore. On failure, mHasMore stays as it was.
                if (response.list.size() < PAGE_SIZE) {
                    mHasMore = false;
                }
                recommend.normalRecommends.addAll(response.list);
            }
            else {
                recommend.normalRecommends.addAll(mOldData.normalRecommends);
            }
        }
        else {

            recommend.normalRecommends.addAll(mOldData.normalRecommends);
            recommend.specialRecommends.addAll(mOldData.specialRecommends);

            // The offset is the number of normal recommends already held. With 30 loaded, the
            // request asks for 10 starting at 30.
            SResponseModel response = RecommendListManager.getInstance().getRecommends(1, recommend.normalRecommends.size(), PAGE_SIZE);

            // On failure, the copied old lists are returned with no new page added.
            if (response.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
                if (response.list.size() < PAGE_SIZE) {
                    mHasMore = false;
                }
                recommend.normalRecommends.addAll(response.list);
            }
        }

        return recommend;
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(RecommendInfo data) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            releaseResources(data);
        } else {
            RecommendInfo oldData = mData;
            mData = data;

            if (isStarted()) {
                // If the Loader is currently started, we can immediately
                // deliver its results.
                super.deliverResult(data);
            }

            if (oldData != null && oldData != data) {
                releaseResources(oldData);
            }
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        if (mData != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mData);
        }

        if (mObserver == null) {
            mObserver = new Loader.ForceLoadContentObserver();
        }

        if (takeContentChanged() || mData == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(RecommendInfo data) {
        super.onCanceled(data);

        // At this point we can release the resources associated with 'data'
        // if needed.
        releaseResources(data);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'mData'
        // if needed.
        if (mData != null) {
            releaseResources(mData);
            mData = null;
        }

        // The Loader is being reset, so we should stop monitoring for changes.
        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    private void releaseResources(RecommendInfo data) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }
}
