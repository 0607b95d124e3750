/*
 * Loads one page of accounts from the god list service, not the goddess list the parent uses, and
 * reuses the parent's search, paging, order and game fields and all of its start, stop, delivery
 * and reset handling. On success it returns the page and clears mHasMore once a short page
 * arrives; the response is kept either way so getErrorMessage can report a failure.
 */
package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;
import android.util.Log;

import com.zallalor.android.laizhan.manager.godlistmanager.GodListManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;

import java.util.ArrayList;
import java.util.List;

public class MasterLoader extends GodnessLoader {

    public MasterLoader(Context context , String keyWords, int type, int startIndex , int ordertype , String game) {
        super(context, keyWords, type, startIndex, ordertype, game);
    }

    @Override
    public List<SAccountModel> loadInBackground() {
        List<SAccountModel> data = new ArrayList<SAccountModel>();
        Log.d("MasterLoader" , "getGodList " + mSearchWord + "  " + mSearchType);
        // The search type is sent only with a search word; a null word sends a null type.
        SResponseModel response = GodListManager.getInstance().getGodList("1",mSearchWord,(mSearchWord == null) ? null : String.valueOf(mSearchType), mStartIndex, PAGE_SIZE, mOrderType , mGame);

        if (response.errorcode == ErrorCodeDefine.KOPERATIONSUCCESS) {
            data.addAll(response.list);

            // With PAGE_SIZE 10, a page of 7 marks the last page.
            if (response.list.size() < PAGE_SIZE) {
                mHasMore = false;
            }
        }

        mLoadResult = response;

        return data;
    }
}
