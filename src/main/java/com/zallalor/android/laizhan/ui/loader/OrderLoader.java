/*
 * Loads one page of the signed-in user's orders through OrderManager, PAGE_SIZE rows from the
 * constructor's start index, passing null for the two other arguments. With nobody signed in, no
 * request is made and an empty list is delivered.
 */
package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;

import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.ordermanager.OrderManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SOrderModel;
import com.zallalor.android.laizhan.model.SResponseModel;

public class OrderLoader extends ListLoader<SOrderModel> {

    public OrderLoader(Context context, int startIndex) {
        super(context, startIndex);
    }

    @Override
    SResponseModel request() {
        SAccountModel user = AccountInfo.getInstance().getCurrentUser();
        return user == null ? null : OrderManager.getInstance().findOrdersByStart(user.serverid, null, null, mStartIndex, PAGE_SIZE);
    }
}
