/*
 * Loads the whole list of inform types in one request through CommonManager, with no paging;
 * ListLoader turns a null or failed response into an empty list.
 */
package com.zallalor.android.laizhan.ui.loader;

import android.content.Context;

import com.zallalor.android.laizhan.manager.commonmanager.CommonManager;
import com.zallalor.android.laizhan.model.SInformTypeModel;
import com.zallalor.android.laizhan.model.SResponseModel;

public class AccusationLoader extends ListLoader<SInformTypeModel> {

    public AccusationLoader(Context context) {
        super(context, 0);
    }

    @Override
    SResponseModel request() {
        return CommonManager.getInstance().findInformType();
    }
}
