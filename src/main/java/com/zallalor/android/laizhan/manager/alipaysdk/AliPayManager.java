/*
 * Builds an Alipay order string from the current account and the given fields, then runs the SDK's
 * PayTask on a new thread. It turns the raw result into display text with resultText and hands
 * that text to both a toast on the UI thread and a local broadcast. The caller returns at once and
 * learns the outcome only through that broadcast.
 */
package com.zallalor.android.laizhan.manager.alipaysdk;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.publicdefine.FileLog;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝充值：在后台线程调起支付，结果以提示显示，并以 KALIPAYRESULT 广播（extra "result"）告知充值界面。
 */
public class AliPayManager {

    private static final String KTAG = AliPayManager.class.getSimpleName();

    public void pay(String subject, String body, String price, final Activity activity) {
        SAccountModel user = AccountInfo.getInstance().getCurrentUser();
        // The trade number is the account's serverid, "_" and the current millis, for example
        // "42_<millis>", or "_<millis>" when no one is logged in. A null subject or body gets the
        // default text, but price is inserted as given.
        final String orderInfo = "out_trade_no=\"" + (user == null ? "" : user.serverid) + "_" + System.currentTimeMillis()
                + "\"&subject=\"" + (subject == null ? "充值" : subject)
                + "\"&body=\"" + (body == null ? "余额充值" : body)
                + "\"&total_fee=\"" + price
                + "\"&notify_url=\"" + PublicDefine.KSERVERIP + PublicDefine.KALIPAYNOTIFY + "\"";
        // PayTask.pay blocks until the payment flow ends, so it is run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo, true);
                FileLog.d(KTAG, "pay result: " + result);
                final String text = resultText(result);
                // A toast must be shown on the UI thread, so it is posted there. The broadcast is
                // sent straight from the worker thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                    }
                });
                Intent intent = new Intent(PublicDefine.KALIPAYRESULT);
                intent.putExtra("result", text);
                LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
            }
        }).start();
    }

    /**
     * Takes the digits inside "resultStatus={...}". For example, "resultStatus={9000};memo={}"
     * gives "9000" and the success text. A null result becomes the text "null" and matches
     * nothing, so it falls through to the failure text, as does any unknown code.
     */
    static String resultText(String result) {
        Matcher m = Pattern.compile("resultStatus=\\{(\\d+)\\}").matcher(String.valueOf(result));
        String status = m.find() ? m.group(1) : "";
        if (status.equals("9000")) {
            return "支付成功";
        } else if (status.equals("8000")) {
            return "支付结果确认中";
        } else if (status.equals("6001")) {
            return "支付已取消";
        }
        return "支付失败";
    }
}
