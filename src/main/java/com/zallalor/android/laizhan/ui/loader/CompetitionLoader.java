/*
 * Loads one page of matches from MatchManager, asking for PAGE_SIZE rows from the start index
 * given to the constructor. The signed-in user's account id is read on the loader's thread at each
 * load. With nobody signed in, the request still goes out with a null account id.
 */
package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;

import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.matchmanager.MatchManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SMatchInfo;
import com.zallalor.android.laizhan.model.SResponseModel;

public class CompetitionLoader extends ListLoader<SMatchInfo> {

    public CompetitionLoader(Context context, int startIndex) {
        super(context, startIndex);
    }

    @Override
    SResponseModel request() {
        SAccountModel user = AccountInfo.getInstance().getCurrentUser();
        return MatchManager.getInstance().findByAccount(user == null ? null : user.accountid, null, mStartIndex, PAGE_SIZE);
    }
}
