/*
 * Reuses the GodnessListFrag list screen with other data sources. Cached entries come from
 * GodListManager's god-list cache, and fresh pages come from a MasterLoader built from the
 * loader's argument bundle.
 */
package com.zallalor.android.laizhan.ui;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.zallalor.android.laizhan.manager.godlistmanager.GodListManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.ui.loader.MasterLoader;

import java.util.List;

public class MasterListFrag extends GodnessListFrag {

    @Override
    void initCacheData() {
        // Cleared first so that repeated calls do not duplicate entries.
        mUsers.clear();
        mUsers.addAll(GodListManager.getInstance().getGodListCache().list);
    }

    @Override
    public Loader<List<SAccountModel>> onCreateLoader(int i, Bundle args) {
        // args must not be null. Missing int keys read as 0 and missing string keys as null.
        int startIndex = args.getInt("start-index");
        String keyWord = args.getString("keyWord");
        int searchType = args.getInt("searchType");
        int ordertype = args.getInt("ordertype");
        String game = args.getString("game");
        return new MasterLoader(getActivity(), keyWord, searchType, startIndex, ordertype, game);
    }
}
