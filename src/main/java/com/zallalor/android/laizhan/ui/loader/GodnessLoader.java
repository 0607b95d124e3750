package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.zallalor.android.laizhan.manager.godnesslistmanager.GodnessListManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of up to PAGE_SIZE accounts from the goddess list, starting at mStartIndex. Each
 * instance covers a single page, and the caller reads getStartIndex and isHasMore to decide on the
 * next one.
 */
public class GodnessLoader extends AsyncTaskLoader<List<SAccountModel>> {

    private static final String TAG = "GodnessLoader";

    private List<SAccountModel> mData;

    private ContentObserver mObserver;

    SResponseModel mLoadResult;

    String mSearchWord;
    int    mSearchType;

    boolean mHasMore;
    int mStartIndex;

    final int PAGE_SIZE = 10;

    int mOrderType;
    String mGame;

    /**
     * mHasMore starts true and is only ever cleared, by a short page.
     */
    public GodnessLoader(Context context , String keyWords, int type, int startIndex , int ordertype , String game) {
        super(context);
        mStartIndex = startIndex;
        mHasMore = true;
        mSearchWord = keyWords;
        mSearchType = type;
        mOrderType = ordertype;
        mGame = game;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public boolean isHasMore() {
        return mHasMore;
    }

    public SResponseModel getLoadResult() {
        return mLoadResult;
    }

    /**
     * Returns the server message only when the response errorcode is not 102. It returns null
     * before any load has finished and for code 102.
     */
    public String getErrorMessage() {
        if (mLoadResult != null && mLoadResult.errorcode != ErrorCodeDefine.KOPERATIONSUCCESS)  {
            return mLoadResult.message;
        }

        return null;
    }

    @Override
    public List<SAccountModel> loadInBackground() {
        List<SAccountModel> data = new ArrayList<SAccountModel>();

        // The search type is sent only together with a keyword. With no keyword, both are null.
        SResponseModel response = GodnessListManager.getInstance().getGoddessList("1",mSearchWord,(mSearchWord == null) ? null : String.valueOf(mSearchType), mStartIndex, PAGE_SIZE, mOrderType, mGame);

        // Rows are taken only on errorcode 102. Any other code yields an empty list, and
        // mLoadResult keeps the response for getErrorMessage.
        if (response.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
            data.addAll(response.list);

            // A page shorter than PAGE_SIZE is the last one. For example, 7 rows against a size of
            // 10 clears mHasMore. A response with any other code leaves mHasMore as it was.
            if (response.list.size() < PAGE_SIZE) {
                mHasMore = false;
            }
        }

        // Written on the loader thread and read later through getLoadResult and getErrorMessage.
        mLoadResult = response;

        return data;
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(List<SAccountModel> data) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            releaseResources(data);
        } else {
            List<SAccountModel> oldData = mData;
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
    public void onCanceled(List<SAccountModel> data) {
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
    private void releaseResources(List<SAccountModel> data) {
        // For a simple List<> there is nothing to do.  For something
        // like a Cursor, we would close it here.
    }
}
