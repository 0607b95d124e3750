package com.zallalor.android.laizhan.ui;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServers;

/**
 * For tests only: the payment service answers paid, and its server tells the backend stand-in,
 * as the real service's notice would.
 */
@Implements(PayTask.class)
public class PaidPayTask {

    @Implementation
    public String pay(String orderInfo, boolean isShowPayLoading) throws Exception {
        Matcher trade = Pattern.compile("out_trade_no=\"(\\d+)_").matcher(orderInfo);
        Matcher fee = Pattern.compile("total_fee=\"([\\d.]+)\"").matcher(orderInfo);
        if (trade.find() && fee.find()) {
            StubServers.backend().recharge(trade.group(1), fee.group(1));
        }
        return "resultStatus={9000};memo={};result={}";
    }
}
