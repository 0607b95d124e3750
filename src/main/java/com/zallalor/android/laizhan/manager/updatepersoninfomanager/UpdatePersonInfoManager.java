/*
 * Sends account changes to the server and mirrors accepted changes locally. Each public method
 * builds a UTF-8 form POST to an action under PublicDefine.KSERVERIP and executes it synchronously
 * with a 10-second connect timeout. On HTTP 200 it hands the body to a matching parser that fills
 * the returned SResponseModel. Connection failures, other I/O errors and malformed JSON become
 * error codes instead of exceptions. After a successful profile or password update, the parsers
 * write into AccountInfo's current user and persist through DBTools.
 */
package com.zallalor.android.laizhan.manager.updatepersoninfomanager;

import com.zallalor.android.laizhan.manager.basemanager.BaseManager;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.publicdefine.FileLog;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits getJsonBoolean and getJsonString from BaseManager, and the parsers use them to read
 * each reply.
 */
public class UpdatePersonInfoManager extends BaseManager {
    private final String KTAG = UpdatePersonInfoManager.class.getSimpleName();

    private static UpdatePersonInfoManager instance;

    /**
     * Lazily created singleton, synchronized so that concurrent first calls share one object. No
     * per-request state is kept, because each call builds its own HttpClient and request.
     */
    public static synchronized UpdatePersonInfoManager getInstance() {
        if (instance == null) {
            instance = new UpdatePersonInfoManager();
        }
        return instance;
    }

    /**
     * Posts the profile fields of sAccountModel and returns the outcome. It blocks on network I/O,
     * so it belongs off the main thread.
     */
    public SResponseModel updatePersonInfo(SAccountModel sAccountModel) {
        // Starts with no error code from this class; only the branches below set one.
        SResponseModel sResponseModel = new SResponseModel();

        String url = PublicDefine.KSERVERIP + "Login_update.action";
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost request = new HttpPost(url);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // account.id carries serverid, account.name carries accountid, and account.nickName
            // carries username. Every other key maps to the model field of the same meaning.
            params.add(new BasicNameValuePair("account.id", sAccountModel.serverid));
            params.add(new BasicNameValuePair("account.name", sAccountModel.accountid));
            params.add(new BasicNameValuePair("account.password", sAccountModel.password));
            params.add(new BasicNameValuePair("account.nickName", sAccountModel.username));
            params.add(new BasicNameValuePair("account.realName", sAccountModel.realname));
            params.add(new BasicNameValuePair("account.cardNo", sAccountModel.cardno));
            params.add(new BasicNameValuePair("account.mobileNo", sAccountModel.mobileno));
            params.add(new BasicNameValuePair("account.sex", sAccountModel.sex));
            params.add(new BasicNameValuePair("account.age", sAccountModel.age));
            params.add(new BasicNameValuePair("account.job", sAccountModel.job));
            params.add(new BasicNameValuePair("account.city", sAccountModel.city));
            params.add(new BasicNameValuePair("account.constellation", sAccountModel.constellation));
            params.add(new BasicNameValuePair("account.hobby", sAccountModel.hobby));
            params.add(new BasicNameValuePair("account.signature", sAccountModel.signature));
            params.add(new BasicNameValuePair("account.height", sAccountModel.height));
            params.add(new BasicNameValuePair("account.games", sAccountModel.games));
            params.add(new BasicNameValuePair("account.store", sAccountModel.store));
            params.add(new BasicNameValuePair("account.stores", sAccountModel.stores));
            params.add(new BasicNameValuePair("account.manito", sAccountModel.manito));
            params.add(new BasicNameValuePair("account.birthday", sAccountModel.birthday));
            params.add(new BasicNameValuePair("account.photo1", sAccountModel.photo1));
            // Each photo slot N sends its photo value plus photoNw and photoNh, taken from widthN
            // and heightN.
            params.add(new BasicNameValuePair("account.photo1w", sAccountModel.width1));
            params.add(new BasicNameValuePair("account.photo1h", sAccountModel.height1));
            params.add(new BasicNameValuePair("account.photo2", sAccountModel.photo2));
            params.add(new BasicNameValuePair("account.photo2w", sAccountModel.width2));
            params.add(new BasicNameValuePair("account.photo2h", sAccountModel.height2));
            params.add(new BasicNameValuePair("account.photo3", sAccountModel.photo3));
            params.add(new BasicNameValuePair("account.photo3w", sAccountModel.width3));
            params.add(new BasicNameValuePair("account.photo3h", sAccountModel.height3));
            params.add(new BasicNameValuePair("account.photo4", sAccountModel.photo4));
            params.add(new BasicNameValuePair("account.photo4w", sAccountModel.width4));
            params.add(new BasicNameValuePair("account.photo4h", sAccountModel.height4));
            params.add(new BasicNameValuePair("account.photo5", sAccountModel.photo5));
            params.add(new BasicNameValuePair("account.photo5w", sAccountModel.width5));
            params.add(new BasicNameValuePair("account.photo5h", sAccountModel.height5));
            params.add(new BasicNameValuePair("account.photo6", sAccountModel.photo6));
            params.add(new BasicNameValuePair("account.photo6w", sAccountModel.width6));
            params.add(new BasicNameValuePair("account.photo6h", sAccountModel.height6));
            params.add(new BasicNameValuePair("account.alipay", sAccountModel.alipay));
            params.add(new BasicNameValuePair("account.alipayName", sAccountModel.alipayName));
            params.add(new BasicNameValuePair("account.hourPrice", sAccountModel.hourPrice));
            params.add(new BasicNameValuePair("account.dayPrice", sAccountModel.dayPrice));
            params.add(new BasicNameValuePair("account.weekPrice", sAccountModel.weekPrice));
            params.add(new BasicNameValuePair("account.monthPrice", sAccountModel.monthPrice));
            params.add(new BasicNameValuePair("account.wallet", sAccountModel.wallet));
            params.add(new BasicNameValuePair("account.money", sAccountModel.money));
            params.add(new BasicNameValuePair("account.society", sAccountModel.society));
            params.add(new BasicNameValuePair("account.societyWallet", sAccountModel.societyWallet));
            params.add(new BasicNameValuePair("account.totalWallet", sAccountModel.totalWallet));
            params.add(new BasicNameValuePair("account.societyName", sAccountModel.societyName));
            // Latitude and longitude come from the model's own fields, not from
            // UpdateLocationManager's live values.
            params.add(new BasicNameValuePair("account.latitude", sAccountModel.latitude));
            params.add(new BasicNameValuePair("account.longitude", sAccountModel.longitude));
            params.add(new BasicNameValuePair("account.orderCount", sAccountModel.orderCount));

            // UTF-8 keeps non-ASCII profile text intact in the form encoding.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            request.setEntity(entity);
            // Only connection setup is bounded, at 10000 ms. No read timeout is set here, so a
            // stalled reply keeps the caller waiting.
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            HttpResponse response = client.execute(request);
            // Any other status, such as 500, skips parsing and returns the model with no code set
            // by this method.
            if (response.getStatusLine().getStatusCode() == 200) {
                // EntityUtils.toString decodes with the entity's declared charset and falls back
                // to ISO-8859-1 when none is declared.
                String jsonResult = EntityUtils.toString(response.getEntity());
                FileLog.d(KTAG, "result:" + jsonResult);
                parseUpdatePersonInfoJson(sResponseModel, jsonResult, sAccountModel);
            }
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        return sResponseModel;
    }

    /**
     * Marks success only when the reply's success flag is true. It then copies the submitted
     * model, not anything from the reply, into the current user. accountid and password are posted
     * but not copied here, while photo, status, star and distance are copied although they were
     * never posted.
     */
    private void parseUpdatePersonInfoJson(SResponseModel sResponseModel, String json, SAccountModel sAccountModel) {

        try {

            //json格式的字符串能够直接导入单个JSONObject对象中
            JSONObject jsonObject = new JSONObject(json);

            // A false flag leaves the error code untouched, but a message can still be set below.
            if (getJsonBoolean(jsonObject, "success")) {
                sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                // Installs an empty model when no user is loaded, because every copy below
                // dereferences getCurrentUser().
                if (AccountInfo.getInstance().getCurrentUser() == null) {
                    AccountInfo.getInstance().sAccountModel = new SAccountModel();
                }

                // serverid is overwritten too, so the current user takes the submitted id even if
                // it differed before.
                AccountInfo.getInstance().getCurrentUser().serverid = sAccountModel.serverid;
                AccountInfo.getInstance().getCurrentUser().username = sAccountModel.username;
                AccountInfo.getInstance().getCurrentUser().realname = sAccountModel.realname;
                AccountInfo.getInstance().getCurrentUser().cardno = sAccountModel.cardno;
                AccountInfo.getInstance().getCurrentUser().mobileno = sAccountModel.mobileno;
                AccountInfo.getInstance().getCurrentUser().photo = sAccountModel.photo;
                AccountInfo.getInstance().getCurrentUser().sex = sAccountModel.sex;
                AccountInfo.getInstance().getCurrentUser().age = sAccountModel.age;
                AccountInfo.getInstance().getCurrentUser().job = sAccountModel.job;
                AccountInfo.getInstance().getCurrentUser().city = sAccountModel.city;
                AccountInfo.getInstance().getCurrentUser().constellation = sAccountModel.constellation;
                AccountInfo.getInstance().getCurrentUser().hobby = sAccountModel.hobby;
                AccountInfo.getInstance().getCurrentUser().signature = sAccountModel.signature;
                AccountInfo.getInstance().getCurrentUser().height = sAccountModel.height;
                AccountInfo.getInstance().getCurrentUser().games = sAccountModel.games;
                AccountInfo.getInstance().getCurrentUser().store = sAccountModel.store;
                AccountInfo.getInstance().getCurrentUser().stores = sAccountModel.stores;
                AccountInfo.getInstance().getCurrentUser().status = sAccountModel.status;
                AccountInfo.getInstance().getCurrentUser().manito = sAccountModel.manito;
                AccountInfo.getInstance().getCurrentUser().birthday = sAccountModel.birthday;
                AccountInfo.getInstance().getCurrentUser().star = sAccountModel.star;
                AccountInfo.getInstance().getCurrentUser().distance = sAccountModel.distance;
                AccountInfo.getInstance().getCurrentUser().photo1 = sAccountModel.photo1;
                AccountInfo.getInstance().getCurrentUser().width1 = sAccountModel.width1;
                AccountInfo.getInstance().getCurrentUser().height1 = sAccountModel.height1;
                AccountInfo.getInstance().getCurrentUser().photo2 = sAccountModel.photo2;
                AccountInfo.getInstance().getCurrentUser().width2 = sAccountModel.width2;
                AccountInfo.getInstance().getCurrentUser().height2 = sAccountModel.height2;
                AccountInfo.getInstance().getCurrentUser().photo3 = sAccountModel.photo3;
                AccountInfo.getInstance().getCurrentUser().width3 = sAccountModel.width3;
                AccountInfo.getInstance().getCurrentUser().height3 = sAccountModel.height3;
                AccountInfo.getInstance().getCurrentUser().photo4 = sAccountModel.photo4;
                AccountInfo.getInstance().getCurrentUser().width4 = sAccountModel.width4;
                AccountInfo.getInstance().getCurrentUser().height4 = sAccountModel.height4;
                AccountInfo.getInstance().getCurrentUser().photo5 = sAccountModel.photo5;
                AccountInfo.getInstance().getCurrentUser().width5 = sAccountModel.width5;
                AccountInfo.getInstance().getCurrentUser().height5 = sAccountModel.height5;
                AccountInfo.getInstance().getCurrentUser().photo6 = sAccountModel.photo6;
                AccountInfo.getInstance().getCurrentUser().width6 = sAccountModel.width6;
                AccountInfo.getInstance().getCurrentUser().height6 = sAccountModel.height6;
                AccountInfo.getInstance().getCurrentUser().alipay = sAccountModel.alipay;
                AccountInfo.getInstance().getCurrentUser().alipayName = sAccountModel.alipayName;
                AccountInfo.getInstance().getCurrentUser().hourPrice = sAccountModel.hourPrice;
                AccountInfo.getInstance().getCurrentUser().dayPrice = sAccountModel.dayPrice;
                AccountInfo.getInstance().getCurrentUser().weekPrice = sAccountModel.weekPrice;
                AccountInfo.getInstance().getCurrentUser().monthPrice = sAccountModel.monthPrice;
                AccountInfo.getInstance().getCurrentUser().wallet = sAccountModel.wallet;
                AccountInfo.getInstance().getCurrentUser().money = sAccountModel.money;
                AccountInfo.getInstance().getCurrentUser().society = sAccountModel.society;
                AccountInfo.getInstance().getCurrentUser().societyWallet = sAccountModel.societyWallet;
                AccountInfo.getInstance().getCurrentUser().totalWallet = sAccountModel.totalWallet;
                AccountInfo.getInstance().getCurrentUser().societyName = sAccountModel.societyName;
                AccountInfo.getInstance().getCurrentUser().latitude = sAccountModel.latitude;
                AccountInfo.getInstance().getCurrentUser().longitude = sAccountModel.longitude;
                AccountInfo.getInstance().getCurrentUser().orderCount = sAccountModel.orderCount;
                // Persists the argument model. It is a different object from the current user
                // unless the caller passed that same instance.
                DBTools.saveAccountInfo(sAccountModel);

            }

            // Read on success and failure alike. An empty message leaves any earlier message in
            // place.
            String message = getJsonString(jsonObject, "message");
            if (PublicDefine.isStringLengthMoreThanZero(message)) {
                sResponseModel.message = message;
            }
        } catch (JSONException e) {
            // A body that is not a JSON object ends here and is reported as a server error.
            e.printStackTrace();
            //json解析数据错误
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
    }

    /**
     * Changes the logged-in user's password. It requires a current user, since its serverid is
     * read without a null check. The transport, timeout and error mapping match updatePersonInfo.
     */
    public SResponseModel updatePassword(String oldPassword, String newPassword) {
        SResponseModel sResponseModel = new SResponseModel();

        String url = PublicDefine.KSERVERIP + "Account_updatePassword.action";
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost request = new HttpPost(url);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", AccountInfo.getInstance().getCurrentUser().serverid));
            params.add(new BasicNameValuePair("oldPwd", oldPassword));
            // Both passwords are sent as entered, and only the server compares oldPwd with the
            // stored one.
            params.add(new BasicNameValuePair("newPwd", newPassword));

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            request.setEntity(entity);
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                String jsonResult = EntityUtils.toString(response.getEntity());
                FileLog.d(KTAG, "result:" + jsonResult);
                // newPassword is passed along so the parser stores it only once the server has
                // accepted it.
                parseUpdatePassword(sResponseModel, jsonResult, newPassword);
            }
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        return sResponseModel;
    }

    /**
     * On success it updates the in-memory password and saves the whole current user. When the
     * server rejects the change, nothing local is altered.
     */
    private void parseUpdatePassword(SResponseModel sResponseModel, String json, String newPassword) {

        try {

            //json格式的字符串能够直接导入单个JSONObject对象中
            JSONObject jsonObject = new JSONObject(json);

            if (getJsonBoolean(jsonObject, "success")) {
                sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                // Written only inside the success branch, so a rejected request keeps the old
                // local password.
                AccountInfo.getInstance().getCurrentUser().password = newPassword;
                DBTools.saveAccountInfo(AccountInfo.getInstance().getCurrentUser());
            }

            String message = getJsonString(jsonObject, "message");
            if (PublicDefine.isStringLengthMoreThanZero(message)) {
                sResponseModel.message = message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            //json解析数据错误
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
    }


    /**
     * Resets the password of the account identified by mobile number, so it needs no logged-in
     * user. The transport and error mapping match the other two calls.
     */
    public SResponseModel resetPassword(String mobileno, String newPassword) {
        SResponseModel sResponseModel = new SResponseModel();

        String url = PublicDefine.KSERVERIP + "Login_resetPassword.action";
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost request = new HttpPost(url);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Only the mobile number and the new password are sent, with no user id and no old
            // password.
            params.add(new BasicNameValuePair("mobile", mobileno));
            params.add(new BasicNameValuePair("newPwd", newPassword));

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            request.setEntity(entity);
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                String jsonResult = EntityUtils.toString(response.getEntity());
                FileLog.d(KTAG, "result:" + jsonResult);
                parseResetPasswordJson(sResponseModel, jsonResult, newPassword);
            }
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        return sResponseModel;
    }

    /**
     * Only the code and message change. No local account data or database row is touched, even on
     * success, so a logged-in user's stored password stays as it was.
     */
    private void parseResetPasswordJson(SResponseModel sResponseModel, String json, String newPassword) {

        try {

            //json格式的字符串能够直接导入单个JSONObject对象中
            JSONObject jsonObject = new JSONObject(json);

            if (getJsonBoolean(jsonObject, "success")) {
                sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
            }

            String message = getJsonString(jsonObject, "message");
            if (PublicDefine.isStringLengthMoreThanZero(message)) {
                sResponseModel.message = message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            //json解析数据错误
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
    }
}
