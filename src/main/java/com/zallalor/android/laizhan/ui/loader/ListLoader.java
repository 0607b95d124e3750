package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one list from a manager call. Any errorcode but 102 gives an empty list, never null. A
 * paged loader asks for PAGE_SIZE rows from its start index; a shorter page is the last one.
 */
abstract class ListLoader<T> extends AsyncTaskLoader<List<T>> {

    static final int PAGE_SIZE = 10;
    /** What "all of them" asks for, for lists that are not paged. */
    static final int ALL = 1000;

    final int mStartIndex;
    boolean mHasMore = true;
    private List<T> mData;

    ListLoader(Context context, int startIndex) {
        super(context);
        mStartIndex = startIndex;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public boolean isHasMore() {
        return mHasMore;
    }

    /** The manager call; runs on the loader's thread. */
    abstract SResponseModel request();

    @Override
    @SuppressWarnings("unchecked")
    public List<T> loadInBackground() {
        List<T> data = new ArrayList<T>();
        SResponseModel response = request();
        if (response != null && response.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
            data.addAll(response.list);
            if (response.list.size() < PAGE_SIZE) {
                mHasMore = false;
            }
        }
        return data;
    }

    @Override
    public void deliverResult(List<T> data) {
        if (!isReset()) {
            mData = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        mData = null;
    }
}
