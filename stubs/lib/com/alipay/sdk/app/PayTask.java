/*
 * Stand-in for the payment service's SDK (a billing service that is not rebuilt here): every
 * payment comes back unpaid, as cancelled by the user.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** The payment's result, e.g. "resultStatus={6001};memo={...};result={}". */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
