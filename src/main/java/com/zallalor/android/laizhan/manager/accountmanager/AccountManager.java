/*
 * Wraps the app's account-related server actions. Each network method sends a UTF-8 form POST to
 * PublicDefine.KSERVERIP plus an action name, runs it synchronously on a newly created HttpClient,
 * and on HTTP 200 passes the body to a parser. The parser fills a new SResponseModel with an error
 * code, an optional message and a list of result models. Parsing uses the getJsonBoolean,
 * getJsonString, getJsonArray and parseCommonJson helpers inherited from BaseManager. Refused
 * connections become KNETWORKERROR, other I/O failures become KSERVERERROR, and malformed JSON is
 * caught inside the parsers, so in these cases callers get a model back rather than an exception.
 * refreshSelfAccountInfo writes shared state into AccountInfo and DBTools, and findReviewsByStart
 * stores its first page so findReviewsByStartCache can replay it without the network.
 */
package com.zallalor.android.laizhan.manager.accountmanager;

import com.zallalor.android.laizhan.manager.basemanager.BaseManager;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SInformModel;
import com.zallalor.android.laizhan.model.SMatchInfo;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.model.SReviewsModel;
import com.zallalor.android.laizhan.model.SSocietyModel;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the singleton reference: every method builds its own client, parameters and
 * response model, so concurrent calls share nothing here except the AccountInfo and DBTools writes
 * made during a refresh.
 */
public class AccountManager extends BaseManager {

    /**
     * Log tag for FileLog; each network method logs the raw response body under it before parsing.
     */
    private final String KTAG = AccountManager.class.getSimpleName();

    /**
     * Lazily created single instance, handed out by getInstance; it stays null until the first
     * call.
     */
    private static AccountManager instance = null;

    /**
     * The method is synchronized, so two threads calling for the first time at the same moment
     * cannot each create an AccountManager; after the first call the same object is returned every
     * time.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Looks up one account by its server id and returns it as the only entry of the result list
     * when the server reports success. It shares parseJson with findByName, so both lookups yield
     * identically filled SAccountModel objects.
     */
    public SResponseModel findAccount(String serverid) {
        // A new model per call, so an error code or message from an earlier request never carries
        // over into this one.
        SResponseModel sResponseModel = new SResponseModel();
        List<SMatchInfo> listSMatchInfo = new ArrayList<>();
        // parseJson appends to this list, so the list has to be attached before parsing; if the
        // request fails, the caller still receives an empty list.
        sResponseModel.list = listSMatchInfo;

        // The action name is appended directly to the base address with no separator added here,
        // so KSERVERIP must already supply whatever the path needs in front of it.
        String url = PublicDefine.KSERVERIP + "Account_findAccount.action";
        try {
            // A fresh client per request means no connection or cookie state is carried between
            // calls made through this class.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("id", serverid));
            // The form body is encoded as UTF-8, so non-ASCII characters in ids and names reach
            // the server intact.
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
            httpPost.setEntity(formEntity);
            // This key is the Apache HttpClient connect timeout, in milliseconds: 8000 gives up
            // after 8 seconds if no connection is made. No socket read timeout is set here, so a
            // connected but silent server is governed by the client default.
            httpClient.getParams().setParameter("http.connection.timeout", 8000);
            // Blocks the calling thread until the server answers or the attempt fails, which is
            // why these methods must run off the UI thread.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // Only status 200 is parsed. Any other status leaves the model untouched, so it keeps
            // the error code it was created with and an empty list.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // Reads the whole entity into a string; an I/O error while reading is caught below
                // as KSERVERERROR.
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                parseJson(sResponseModel, result);
            }

        } catch (org.apache.http.conn.HttpHostConnectException e) {
            e.printStackTrace();
            // HttpHostConnectException extends IOException through ConnectException, so this more
            // specific catch has to come first. If the two were swapped, Java would reject the
            // second catch as unreachable.
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            // Every other IOException ends up here, for example a ConnectTimeoutException after
            // the 8000 ms limit or an unknown host. A slow or unreachable server is therefore
            // reported as KSERVERERROR, not KNETWORKERROR.
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        // Returned in every case the catches cover, so callers branch on errorcode and the list
        // rather than on exceptions.
        return sResponseModel;
    }


    /**
     * Turns a single-account response into one SAccountModel appended to the response list. The
     * server's JSON keys do not always match the model's field names, so the mapping below is the
     * only place that links them.
     */
    private void parseJson(SResponseModel sResponseModel, String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            // Reads the top-level success flag through the BaseManager helper. Only a true value
            // leads to the success code and a model; otherwise the list stays empty and the error
            // code stays as it was.
            boolean isSuccess = getJsonBoolean(jsonObject, "success");
            if (isSuccess) {
                // The success code is set before the fields are read. A JSONException raised
                // during the mapping would overwrite it with KSERVERERROR in the catch below.
                sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                SAccountModel sAccountModel = new SAccountModel();
                // Several keys are renamed on the way in: "id" becomes serverid, "name" becomes
                // accountid, "nickName" becomes username, and each "photoNw" or "photoNh" becomes
                // widthN or heightN for the matching photo slot.
                sAccountModel.serverid = getJsonString(jsonObject, "id");
                sAccountModel.accountid = getJsonString(jsonObject, "name");
                sAccountModel.username = getJsonString(jsonObject, "nickName");
                sAccountModel.realname = getJsonString(jsonObject, "realName");
                sAccountModel.cardno = getJsonString(jsonObject, "cardNo");
                sAccountModel.mobileno = getJsonString(jsonObject, "mobileNo");
                sAccountModel.photo = getJsonString(jsonObject, "photo");
                sAccountModel.sex = getJsonString(jsonObject, "sex");
                sAccountModel.age = getJsonString(jsonObject, "age");
                sAccountModel.job = getJsonString(jsonObject, "job");
                sAccountModel.city = getJsonString(jsonObject, "city");
                sAccountModel.constellation = getJsonString(jsonObject, "constellation");
                sAccountModel.hobby = getJsonString(jsonObject, "hobby");
                sAccountModel.signature = getJsonString(jsonObject, "signature");
                sAccountModel.height = getJsonString(jsonObject, "height");
                sAccountModel.games = getJsonString(jsonObject, "games");
                sAccountModel.store = getJsonString(jsonObject, "store");
                sAccountModel.stores = getJsonString(jsonObject, "stores");
                sAccountModel.status = getJsonString(jsonObject, "status");
                sAccountModel.manito = getJsonString(jsonObject, "manito");
                sAccountModel.birthday = getJsonString(jsonObject, "birthday");
                sAccountModel.star = getJsonString(jsonObject, "star");
                sAccountModel.distance = getJsonString(jsonObject, "distance");
                sAccountModel.photo1 = getJsonString(jsonObject, "photo1");
                sAccountModel.width1 = getJsonString(jsonObject, "photo1w");
                sAccountModel.height1 = getJsonString(jsonObject, "photo1h");
                sAccountModel.photo2 = getJsonString(jsonObject, "photo2");
                sAccountModel.width2 = getJsonString(jsonObject, "photo2w");
                sAccountModel.height2 = getJsonString(jsonObject, "photo2h");
                sAccountModel.photo3 = getJsonString(jsonObject, "photo3");
                sAccountModel.width3 = getJsonString(jsonObject, "photo3w");
                sAccountModel.height3 = getJsonString(jsonObject, "photo3h");
                sAccountModel.photo4 = getJsonString(jsonObject, "photo4");
                sAccountModel.width4 = getJsonString(jsonObject, "photo4w");
                sAccountModel.height4 = getJsonString(jsonObject, "photo4h");
                sAccountModel.photo5 = getJsonString(jsonObject, "photo5");
                sAccountModel.width5 = getJsonString(jsonObject, "photo5w");
                sAccountModel.height5 = getJsonString(jsonObject, "photo5h");
                sAccountModel.photo6 = getJsonString(jsonObject, "photo6");
                sAccountModel.width6 = getJsonString(jsonObject, "photo6w");
                sAccountModel.height6 = getJsonString(jsonObject, "photo6h");

                sAccountModel.alipay = getJsonString(jsonObject, "alipay");
                sAccountModel.alipayName = getJsonString(jsonObject, "alipayName");
                sAccountModel.hourPrice = getJsonString(jsonObject, "hourPrice");
                sAccountModel.dayPrice = getJsonString(jsonObject, "dayPrice");
                sAccountModel.weekPrice = getJsonString(jsonObject, "weekPrice");
                sAccountModel.monthPrice = getJsonString(jsonObject, "monthPrice");
                sAccountModel.wallet = getJsonString(jsonObject, "wallet");
                sAccountModel.money = getJsonString(jsonObject, "money");
                sAccountModel.society = getJsonString(jsonObject, "society");
                sAccountModel.societyWallet = getJsonString(jsonObject, "societyWallet");
                sAccountModel.totalWallet = getJsonString(jsonObject, "totalWallet");
                sAccountModel.societyName = getJsonString(jsonObject, "societyName");
                sAccountModel.longitude = getJsonString(jsonObject, "longitude");
                sAccountModel.latitude = getJsonString(jsonObject, "latitude");
                sAccountModel.orderCount = getJsonString(jsonObject, "orderCount");
                // Exactly one account is added per successful response, so callers read it as
                // element 0 of the list.
                sResponseModel.list.add(sAccountModel);
            }
            // The message is read whether or not success was true, so a failure response can still
            // carry the server's text to the caller. It is copied only when non-empty, which
            // leaves the field at its initial value otherwise.
            String message = getJsonString(jsonObject, "message");
            if (PublicDefine.isStringLengthMoreThanZero(message)) {
                sResponseModel.message = message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not a valid JSON object lands here and is reported as a server error,
            // with a fixed user-facing message in place of the server's text.
            sResponseModel.errorcode = ErrorCodeDefine.KSERVERERROR;
            sResponseModel.message = "服务器错误";
        }
    }

    /**
     * Same flow and parser as findAccount, but it looks the account up by its login name, sent as
     * the "name" form field to a different action.
     */
    public SResponseModel findByName(String accountid) {
        SResponseModel sResponseModel = new SResponseModel();
        List<SMatchInfo> listSMatchInfo = new ArrayList<>();
        sResponseModel.list = listSMatchInfo;

        String url = PublicDefine.KSERVERIP + "Account_findByName.action";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> parameters = new ArrayList<>();
            // The value passed in is the account name, which parseJson stores back into the
            // accountid field of the model.
            parameters.add(new BasicNameValuePair("name", accountid));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
            httpPost.setEntity(formEntity);
            httpClient.getParams().setParameter("http.connection.timeout", 8000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                parseJson(sResponseModel, result);
            }

        } catch (org.apache.http.conn.HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        return sResponseModel;
    }

    /**
     * Fetches the signed-in user's own account from the same action findAccount uses, but parses
     * it so the result also replaces the in-memory current user and is saved to the local
     * database.
     */
    public SResponseModel refreshSelfAccountInfo(String serverid) {
        SResponseModel sResponseModel = new SResponseModel();
        List<SMatchInfo> listSMatchInfo = new ArrayList<>();
        sResponseModel.list = listSMatchInfo;

        String url = PublicDefine.KSERVERIP + "Account_findAccount.action";

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("id", serverid));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
            httpPost.setEntity(formEntity);
            // The connect timeout here is 20000 ms, 20 seconds, longer than the 8-second limit the
            // other requests in this class use.
            httpClient.getParams().setParameter("http.connection.timeout", 20000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                // serverid is passed on so the parser can load the stored local record when no
                // current user is held in memory.
                parseRefreshSelfAccountInfoJson(sResponseModel, result, serverid);
            }

        } catch (org.apache.http.conn.HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        return sResponseModel;
    }

    /**
     * Merges the server's copy of the user into an existing SAccountModel where one is available,
     * then publishes it to AccountInfo and DBTools. The current user in memory is tried first,
     * then the database record for serverid, then a new empty model.
     */
    private void parseRefreshSelfAccountInfoJson(SResponseModel sResponseModel, String jsonResult, String serverid) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            boolean isSuccess = getJsonBoolean(jsonObject, "success");
            if (isSuccess) {
                sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                SAccountModel sAccountModel = null;
                // getCurrentUser is called twice: once for the null test and once to fetch the
                // object. Each SAccountModel field that the mapping below does not assign, such as
                // password, keeps the value it already had on the reused object.
                if(AccountInfo.getInstance().getCurrentUser() != null) {
                    sAccountModel = AccountInfo.getInstance().getCurrentUser();
                }else {
                    sAccountModel = DBTools.queryAccountInfoByAccountid(serverid);
                }

                // Covers a first refresh with no current user and no stored record; every mapped
                // field is then filled from the JSON alone.
                if(sAccountModel == null){
                    sAccountModel = new SAccountModel();
                }
                // Every mapped field is overwritten unconditionally, so a key that is absent from
                // the response replaces the local value with whatever getJsonString returns for a
                // missing key.
                sAccountModel.serverid = getJsonString(jsonObject, "id");
                sAccountModel.accountid = getJsonString(jsonObject, "name");
                sAccountModel.username = getJsonString(jsonObject, "nickName");
                sAccountModel.realname = getJsonString(jsonObject, "realName");
                sAccountModel.cardno = getJsonString(jsonObject, "cardNo");
                sAccountModel.mobileno = getJsonString(jsonObject, "mobileNo");
                sAccountModel.photo = getJsonString(jsonObject, "photo");
                sAccountModel.sex = getJsonString(jsonObject, "sex");
                sAccountModel.age = getJsonString(jsonObject, "age");
                sAccountModel.job = getJsonString(jsonObject, "job");
                sAccountModel.city = getJsonString(jsonObject, "city");
                sAccountModel.constellation = getJsonString(jsonObject, "constellation");
                sAccountModel.hobby = getJsonString(jsonObject, "hobby");
                sAccountModel.signature = getJsonString(jsonObject, "signature");
                sAccountModel.height = getJsonString(jsonObject, "height");
                sAccountModel.games = getJsonString(jsonObject, "games");
                sAccountModel.store = getJsonString(jsonObject, "store");
                sAccountModel.stores = getJsonString(jsonObject, "stores");
                sAccountModel.status = getJsonString(jsonObject, "status");
                sAccountModel.manito = getJsonString(jsonObject, "manito");
                sAccountModel.birthday = getJsonString(jsonObject, "birthday");
                sAccountModel.star = getJsonString(jsonObject, "star");
                sAccountModel.distance = getJsonString(jsonObject, "distance");
                sAccountModel.photo1 = getJsonString(jsonObject, "photo1");
                sAccountModel.width1 = getJsonString(jsonObject, "photo1w");
                sAccountModel.height1 = getJsonString(jsonObject, "photo1h");
                sAccountModel.photo2 = getJsonString(jsonObject, "photo2");
                sAccountModel.width2 = getJsonString(jsonObject, "photo2w");
                sAccountModel.height2 = getJsonString(jsonObject, "photo2h");
                sAccountModel.photo3 = getJsonString(jsonObject, "photo3");
                sAccountModel.width3 = getJsonString(jsonObject, "photo3w");
                sAccountModel.height3 = getJsonString(jsonObject, "photo3h");
                sAccountModel.photo4 = getJsonString(jsonObject, "photo4");
                sAccountModel.width4 = getJsonString(jsonObject, "photo4w");
                sAccountModel.height4 = getJsonString(jsonObject, "photo4h");
                sAccountModel.photo5 = getJsonString(jsonObject, "photo5");
                sAccountModel.width5 = getJsonString(jsonObject, "photo5w");
                sAccountModel.height5 = getJsonString(jsonObject, "photo5h");
                sAccountModel.photo6 = getJsonString(jsonObject, "photo6");
                sAccountModel.width6 = getJsonString(jsonObject, "photo6w");
                sAccountModel.height6 = getJsonString(jsonObject, "photo6h");

                sAccountModel.alipay = getJsonString(jsonObject, "alipay");
                sAccountModel.alipayName = getJsonString(jsonObject, "alipayName");
                sAccountModel.hourPrice = getJsonString(jsonObject, "hourPrice");
                sAccountModel.dayPrice = getJsonString(jsonObject, "dayPrice");
                sAccountModel.weekPrice = getJsonString(jsonObject, "weekPrice");
                sAccountModel.monthPrice = getJsonString(jsonObject, "monthPrice");
                sAccountModel.money = getJsonString(jsonObject, "money");
                sAccountModel.wallet = getJsonString(jsonObject, "wallet");
                sAccountModel.society = getJsonString(jsonObject, "society");
                sAccountModel.societyWallet = getJsonString(jsonObject, "societyWallet");
                sAccountModel.totalWallet = getJsonString(jsonObject, "totalWallet");
                sAccountModel.societyName = getJsonString(jsonObject, "societyName");
                sAccountModel.longitude = getJsonString(jsonObject, "longitude");
                sAccountModel.latitude = getJsonString(jsonObject, "latitude");
                sAccountModel.orderCount = getJsonString(jsonObject, "orderCount");
                // The same object is added to the list, assigned to AccountInfo and saved, so
                // later changes made through any one of them are visible through the others.
                sResponseModel.list.add(sAccountModel);


                // The field is assigned directly rather than through a setter, making this object
                // the one getCurrentUser sees on later calls, provided it reads this field.
                AccountInfo.getInstance().sAccountModel = sAccountModel;

                // Saved only after the in-memory update, and only on success. A failed or non-200
                // refresh leaves both AccountInfo and the database as they were.
                DBTools.saveAccountInfo(sAccountModel);
            }
            // As in parseJson, a non-empty server message is passed through on both success and
            // failure.
            String message = getJsonString(jsonObject, "message");
            if (PublicDefine.isStringLengthMoreThanZero(message)) {
                sResponseModel.message = message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike parseJson, this catch sets only the error code and leaves the message field
            // unset.
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
    }

    /**
     * Submits the full editable profile in accountInfo as "account."-prefixed form fields and
     * reports the outcome through parseCommonJson. No result list is attached, so the caller gets
     * back only the error code and whatever else that helper sets.
     */
    public SResponseModel applyFor(SAccountModel accountInfo) {
        SResponseModel sResponseModel = new SResponseModel();
        String url = PublicDefine.KSERVERIP + "Account_applyFor.action";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> parameters = new ArrayList<>();
            // The "account." prefix is part of each field name the server action receives; a field
            // added here needs the same prefix to be recognised alongside the others.
            parameters.add(new BasicNameValuePair("account.id", accountInfo.serverid));
            parameters.add(new BasicNameValuePair("account.name", accountInfo.accountid));
            // The password is sent as a plain form field inside the POST body.
            parameters.add(new BasicNameValuePair("account.password", accountInfo.password));
            parameters.add(new BasicNameValuePair("account.nickName", accountInfo.username));
            parameters.add(new BasicNameValuePair("account.realName", accountInfo.realname));
            parameters.add(new BasicNameValuePair("account.cardNo", accountInfo.cardno));
            parameters.add(new BasicNameValuePair("account.mobileNo", accountInfo.mobileno));

            parameters.add(new BasicNameValuePair("account.sex", accountInfo.sex));
            parameters.add(new BasicNameValuePair("account.age", accountInfo.age));
            parameters.add(new BasicNameValuePair("account.job", accountInfo.job));
            parameters.add(new BasicNameValuePair("account.city", accountInfo.city));
            parameters.add(new BasicNameValuePair("account.constellation", accountInfo.constellation));
            parameters.add(new BasicNameValuePair("account.hobby", accountInfo.hobby));
            parameters.add(new BasicNameValuePair("account.signature", accountInfo.signature));
            parameters.add(new BasicNameValuePair("account.height", accountInfo.height));
            parameters.add(new BasicNameValuePair("account.games", accountInfo.games));

            parameters.add(new BasicNameValuePair("account.store", accountInfo.store));
            parameters.add(new BasicNameValuePair("account.stores", accountInfo.stores));
            parameters.add(new BasicNameValuePair("account.manito", accountInfo.manito));
            parameters.add(new BasicNameValuePair("account.birthday", accountInfo.birthday));
            // Photo slots one through five are sent together with the width and height stored for
            // each slot, under keys that mirror the ones the parsers read back.
            parameters.add(new BasicNameValuePair("account.photo1", accountInfo.photo1));
            parameters.add(new BasicNameValuePair("account.photo1w", accountInfo.width1));
            parameters.add(new BasicNameValuePair("account.photo1h", accountInfo.height1));

            parameters.add(new BasicNameValuePair("account.photo2", accountInfo.photo2));
            parameters.add(new BasicNameValuePair("account.photo2w", accountInfo.width2));
            parameters.add(new BasicNameValuePair("account.photo2h", accountInfo.height2));
            parameters.add(new BasicNameValuePair("account.photo3", accountInfo.photo3));
            parameters.add(new BasicNameValuePair("account.photo3w", accountInfo.width3));
            parameters.add(new BasicNameValuePair("account.photo3h", accountInfo.height3));
            parameters.add(new BasicNameValuePair("account.photo4", accountInfo.photo4));
            parameters.add(new BasicNameValuePair("account.photo4w", accountInfo.width4));
            parameters.add(new BasicNameValuePair("account.photo4h", accountInfo.height4));
            parameters.add(new BasicNameValuePair("account.photo5", accountInfo.photo5));
            parameters.add(new BasicNameValuePair("account.photo5w", accountInfo.width5));
            parameters.add(new BasicNameValuePair("account.photo5h", accountInfo.height5));


            // Payment, pricing and wallet fields are sent as the strings held on the model;
            // nothing here validates or converts them.
            parameters.add(new BasicNameValuePair("account.alipay", accountInfo.alipay));
            parameters.add(new BasicNameValuePair("account.alipayName", accountInfo.alipayName));
            parameters.add(new BasicNameValuePair("account.hourPrice", accountInfo.hourPrice));
            parameters.add(new BasicNameValuePair("account.dayPrice", accountInfo.dayPrice));
            parameters.add(new BasicNameValuePair("account.weekPrice", accountInfo.weekPrice));
            parameters.add(new BasicNameValuePair("account.monthPrice", accountInfo.monthPrice));
            parameters.add(new BasicNameValuePair("account.wallet", accountInfo.wallet));
            parameters.add(new BasicNameValuePair("account.money", accountInfo.money));
            parameters.add(new BasicNameValuePair("account.society", accountInfo.society));
            parameters.add(new BasicNameValuePair("account.societyWallet", accountInfo.societyWallet));
            parameters.add(new BasicNameValuePair("account.totalWallet", accountInfo.totalWallet));
            parameters.add(new BasicNameValuePair("account.societyName", accountInfo.societyName));
            parameters.add(new BasicNameValuePair("account.longitude", accountInfo.longitude));
            parameters.add(new BasicNameValuePair("account.latitude", accountInfo.latitude));
            parameters.add(new BasicNameValuePair("account.orderCount", accountInfo.orderCount));
            // The body is encoded only after every field is in the list; fields added after this
            // line would not be sent.
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
            httpPost.setEntity(formEntity);
            httpClient.getParams().setParameter("http.connection.timeout", 8000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                // The generic result parser inherited from BaseManager, shared with saveReviews,
                // saveInform, updateLongAndLat and saveDeposits.
                parseCommonJson(sResponseModel, result);
            }

        } catch (org.apache.http.conn.HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        return sResponseModel;
    }

    /**
     * Posts one review from serverid to serverid2 with its text, star value and time, and reports
     * the outcome through parseCommonJson.
     */
    public SResponseModel saveReviews(String serverid,
                                      String serverid2, String content,
                                      String star, String time) {
        SResponseModel sResponseModel = new SResponseModel();
        String url = PublicDefine.KSERVERIP + "Account_saveReviews.action";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("id", serverid));
            parameters.add(new BasicNameValuePair("id2", serverid2));
            parameters.add(new BasicNameValuePair("content", content));
            parameters.add(new BasicNameValuePair("star", star));
            // The time is passed through PublicDefine.getDateStr before sending, while the review
            // parser converts incoming times with getMillisecondStr, so callers work in the format
            // those two helpers exchange.
            parameters.add(new BasicNameValuePair("time", PublicDefine.getDateStr(time)));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
            httpPost.setEntity(formEntity);
            httpClient.getParams().setParameter("http.connection.timeout", 8000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                parseCommonJson(sResponseModel, result);
            }

        } catch (org.apache.http.conn.HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        return sResponseModel;
    }

    /**
     * Requests one page of reviews for an account; rowStart and pageSize are forwarded as strings.
     * The parsed rows come back as SReviewsModel entries, and the first page is also kept in the
     * UI cache.
     */
    public SResponseModel findReviewsByStart(String id, int rowStart, int pageSize) {
        SResponseModel sResponseModel = new SResponseModel();
        List<SReviewsModel> listSMatchInfo = new ArrayList<>();
        sResponseModel.list = listSMatchInfo;

        String url = PublicDefine.KSERVERIP + "Account_findReviewsByStart.action";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("id", id));
            // Concatenating with an empty string writes the int in decimal, so rowStart 20 and
            // pageSize 10 are sent as "20" and "10".
            parameters.add(new BasicNameValuePair("rowStart", rowStart + ""));
            parameters.add(new BasicNameValuePair("pageSize", pageSize + ""));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
            httpPost.setEntity(formEntity);
            httpClient.getParams().setParameter("http.connection.timeout", 8000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                // only the first page is cached
                if(rowStart == 0){
                    // The raw body is stored before it is parsed, so even a body with success
                    // false or invalid JSON is cached. It is keyed by account id and action name,
                    // and requests with a rowStart other than 0 never replace it.
                    DBTools.saveUICacheWithAccountid(id, "Account_findReviewsByStart.action", result);
                }
                FileLog.d(KTAG, "result:" + result);
                // Cache writing and parsing both happen only on status 200, so a failed request
                // leaves the previously cached first page in place.
                parseFindReviewsByStartJson(sResponseModel, result);
            }

        } catch (org.apache.http.conn.HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        return sResponseModel;
    }


    /**
     * Rebuilds the first page of reviews for an account from the raw JSON that findReviewsByStart
     * stored, with no network call. It runs the same parser, so the result matches what the live
     * request returned at the time it was cached.
     */
    public SResponseModel findReviewsByStartCache(String id) {
        SResponseModel sResponseModel = new SResponseModel();
        List<SAccountModel> listSAccountModel = new ArrayList<>();
        sResponseModel.list = listSAccountModel;
        // Keyed by the same id and action string that findReviewsByStart writes with; a change to
        // either string on one side breaks the match.
        String result = DBTools.queryUICacheWithAccountid(id, "Account_findReviewsByStart.action");
        FileLog.d(KTAG, "result:" + result);
        // With nothing cached, the model is returned with its initial error code and an empty
        // list, so callers can show an empty state before the live request completes.
        if(result != null) {
            parseFindReviewsByStartJson(sResponseModel, result);
        }
        return sResponseModel;
    }

    /**
     * Shared by the live and cached review paths. Each element of the "rows" array becomes one
     * SReviewsModel appended in array order.
     */
    private void parseFindReviewsByStartJson(SResponseModel sResponseModel, String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            boolean isSuccess = getJsonBoolean(jsonObject, "success");
            if (isSuccess) {
                sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                // A missing or non-array "rows" value, if the helper returns null for it, yields
                // success with an empty list rather than an error.
                JSONArray jsonArray = getJsonArray(jsonObject, "rows");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws when an element is not an object. If rows 0 and 1
                        // parse and row 2 is a number, the list keeps the two entries already
                        // added and the catch replaces the success code with KSERVERERROR.
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        SReviewsModel sReviewsModel = new SReviewsModel();
                        sReviewsModel.serverid = getJsonString(jsonObject1, "id1");
                        sReviewsModel.serverid2 = getJsonString(jsonObject1, "id2");
                        // The server's time string is converted with getMillisecondStr before
                        // being stored on the model.
                        sReviewsModel.time = PublicDefine.getMillisecondStr(getJsonString(jsonObject1, "time"));
                        sReviewsModel.content = getJsonString(jsonObject1, "content");
                        sReviewsModel.star = getJsonString(jsonObject1, "star");
                        sReviewsModel.nickName = getJsonString(jsonObject1, "nickName");
                        sReviewsModel.photo = getJsonString(jsonObject1, "photo");
                        sResponseModel.list.add(sReviewsModel);
                    }
                }
            }
            String message = getJsonString(jsonObject, "message");
            if (PublicDefine.isStringLengthMoreThanZero(message)) {
                sResponseModel.message = message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sResponseModel.errorcode = ErrorCodeDefine.KSERVERERROR;
            sResponseModel.message = "服务器错误";
        }
    }


    /**
     * Posts a report from account id1 about account id2, with a type and content, and returns the
     * parseCommonJson result with no list attached.
     */
    public SResponseModel saveInform(String id1, String id2, String type, String content) {
        SResponseModel sResponseModel = new SResponseModel();
        String url = PublicDefine.KSERVERIP + "Account_saveInform.action";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("id1", id1));
            parameters.add(new BasicNameValuePair("id2", id2));
            parameters.add(new BasicNameValuePair("content", content));
            parameters.add(new BasicNameValuePair("type", type));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
            httpPost.setEntity(formEntity);
            httpClient.getParams().setParameter("http.connection.timeout", 8000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                parseCommonJson(sResponseModel, result);
            }

        } catch (org.apache.http.conn.HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        return sResponseModel;
    }

    /**
     * Fetches one page of reports for an account filtered by type, with rowStart and pageSize sent
     * as decimal strings. Unlike the review listing, nothing is cached.
     */
    public SResponseModel findInformByStart(String id, String type, int rowStart, int pageSize) {
        SResponseModel sResponseModel = new SResponseModel();
        List<SInformModel> listSInformModel = new ArrayList<>();
        sResponseModel.list = listSInformModel;

        String url = PublicDefine.KSERVERIP + "Account_findInformByStart.action";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("id", id));
            parameters.add(new BasicNameValuePair("type", type));
            parameters.add(new BasicNameValuePair("rowStart", rowStart + ""));
            parameters.add(new BasicNameValuePair("pageSize", pageSize + ""));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
            httpPost.setEntity(formEntity);
            httpClient.getParams().setParameter("http.connection.timeout", 8000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                parseFindInformByStartJson(sResponseModel, result);
            }

        } catch (org.apache.http.conn.HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        return sResponseModel;
    }

    /**
     * Maps each element of "rows" to an SInformModel that carries the id, name and nickname of
     * both accounts, the converted time, the content and the type with its display name.
     */
    private void parseFindInformByStartJson(SResponseModel sResponseModel, String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            boolean isSuccess = getJsonBoolean(jsonObject, "success");
            if (isSuccess) {
                sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                JSONArray jsonArray = getJsonArray(jsonObject, "rows");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        SInformModel sInformModel = new SInformModel();
                        sInformModel.id1 = getJsonString(jsonObject1, "id1");
                        sInformModel.name1 = getJsonString(jsonObject1, "name1");
                        sInformModel.nickName1 = getJsonString(jsonObject1, "nickName1");
                        sInformModel.id2 = getJsonString(jsonObject1, "id2");
                        sInformModel.name2 = getJsonString(jsonObject1, "name2");
                        sInformModel.nickName2 = getJsonString(jsonObject1, "nickName2");
                        // The time goes through the same getMillisecondStr conversion the review
                        // and society parsers use.
                        sInformModel.time = PublicDefine.getMillisecondStr(getJsonString(jsonObject1, "time"));
                        sInformModel.content = getJsonString(jsonObject1, "content");
                        sInformModel.type = getJsonString(jsonObject1, "type");
                        sInformModel.typeName = getJsonString(jsonObject1, "typeName");
                        sResponseModel.list.add(sInformModel);
                    }
                }
            }
            String message = getJsonString(jsonObject, "message");
            if (PublicDefine.isStringLengthMoreThanZero(message)) {
                sResponseModel.message = message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // As with the other list parsers, rows appended before a malformed element stay in the
            // list even though the error code becomes KSERVERERROR.
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
    }


    /**
     * Fetches one page of societies filtered by the founder value, parsed into SSocietyModel
     * entries by parseFindSocietyByStartJson.
     */
    public SResponseModel findSocietyByStart(String founder, int rowStart, int pageSize) {
        SResponseModel sResponseModel = new SResponseModel();
        List<SSocietyModel> listSInformModel = new ArrayList<>();
        sResponseModel.list = listSInformModel;

        String url = PublicDefine.KSERVERIP + "Account_findSocietyByStart.action";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("founder", founder));
            parameters.add(new BasicNameValuePair("rowStart", rowStart + ""));
            parameters.add(new BasicNameValuePair("pageSize", pageSize + ""));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
            httpPost.setEntity(formEntity);
            httpClient.getParams().setParameter("http.connection.timeout", 8000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                parseFindSocietyByStartJson(sResponseModel, result);
            }

        } catch (org.apache.http.conn.HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        return sResponseModel;
    }

    /**
     * Each "rows" element becomes an SSocietyModel holding only its name, founder, converted time
     * and wallet value.
     */
    private void parseFindSocietyByStartJson(SResponseModel sResponseModel, String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            boolean isSuccess = getJsonBoolean(jsonObject, "success");
            if (isSuccess) {
                sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                JSONArray jsonArray = getJsonArray(jsonObject, "rows");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        SSocietyModel sSocietyModel = new SSocietyModel();
                        sSocietyModel.name = getJsonString(jsonObject1, "name");
                        sSocietyModel.founder = getJsonString(jsonObject1, "founder");
                        sSocietyModel.time = PublicDefine.getMillisecondStr(getJsonString(jsonObject1, "time"));
                        sSocietyModel.wallet = getJsonString(jsonObject1, "wallet");
                        sResponseModel.list.add(sSocietyModel);
                    }
                }
            }
            String message = getJsonString(jsonObject, "message");
            if (PublicDefine.isStringLengthMoreThanZero(message)) {
                sResponseModel.message = message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
    }

    /**
     * Fetches one page of members of the society named by name. Each member is parsed into a full
     * SAccountModel with the same key mapping as parseJson.
     */
    public SResponseModel findSocietyMemberByStart(String name, int rowStart, int pageSize) {
        SResponseModel sResponseModel = new SResponseModel();
        // This is the only method here that presets an error code, so a non-200 status ends as
        // KOPERATIONFAILED instead of the model's initial value.
        sResponseModel.errorcode = ErrorCodeDefine.KOPERATIONFAILED;
        List<SSocietyModel> listSInformModel = new ArrayList<>();
        // The list is declared with SSocietyModel, but the parser appends SAccountModel objects,
        // so callers read the members as accounts.
        sResponseModel.list = listSInformModel;

        String url = PublicDefine.KSERVERIP + "Account_findSocietyMemberByStart.action";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("name", name));
            parameters.add(new BasicNameValuePair("rowStart", rowStart + ""));
            parameters.add(new BasicNameValuePair("pageSize", pageSize + ""));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
            httpPost.setEntity(formEntity);
            httpClient.getParams().setParameter("http.connection.timeout", 8000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                parseFindSocietyMemberByStartJson(sResponseModel, result);
            }

        } catch (org.apache.http.conn.HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        return sResponseModel;
    }

    /**
     * Applies parseJson's account mapping to every element of "rows", so each member carries the
     * same fields as a single-account lookup.
     */
    private void parseFindSocietyMemberByStartJson(SResponseModel sResponseModel, String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            boolean isSuccess = getJsonBoolean(jsonObject, "success");
            if (isSuccess) {
                sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                JSONArray jsonArray = getJsonArray(jsonObject, "rows");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        // A new model per row, so no field from one member can carry over to the
                        // next.
                        SAccountModel sAccountModel = new SAccountModel();
                        sAccountModel.serverid = getJsonString(jsonObject1, "id");
                        sAccountModel.accountid = getJsonString(jsonObject1, "name");
                        sAccountModel.username = getJsonString(jsonObject1, "nickName");
                        sAccountModel.realname = getJsonString(jsonObject1, "realName");
                        sAccountModel.cardno = getJsonString(jsonObject1, "cardNo");
                        sAccountModel.mobileno = getJsonString(jsonObject1, "mobileNo");
                        sAccountModel.photo = getJsonString(jsonObject1, "photo");
                        sAccountModel.sex = getJsonString(jsonObject1, "sex");
                        sAccountModel.age = getJsonString(jsonObject1, "age");
                        sAccountModel.job = getJsonString(jsonObject1, "job");
                        sAccountModel.city = getJsonString(jsonObject1, "city");
                        sAccountModel.constellation = getJsonString(jsonObject1, "constellation");
                        sAccountModel.hobby = getJsonString(jsonObject1, "hobby");
                        sAccountModel.signature = getJsonString(jsonObject1, "signature");
                        sAccountModel.height = getJsonString(jsonObject1, "height");
                        sAccountModel.games = getJsonString(jsonObject1, "games");
                        sAccountModel.store = getJsonString(jsonObject1, "store");
                        sAccountModel.stores = getJsonString(jsonObject1, "stores");
                        sAccountModel.status = getJsonString(jsonObject1, "status");
                        sAccountModel.manito = getJsonString(jsonObject1, "manito");
                        sAccountModel.birthday = getJsonString(jsonObject1, "birthday");
                        sAccountModel.star = getJsonString(jsonObject1, "star");
                        sAccountModel.distance = getJsonString(jsonObject1, "distance");
                        sAccountModel.photo1 = getJsonString(jsonObject1, "photo1");
                        sAccountModel.width1 = getJsonString(jsonObject1, "photo1w");
                        sAccountModel.height1 = getJsonString(jsonObject1, "photo1h");
                        sAccountModel.photo2 = getJsonString(jsonObject1, "photo2");
                        sAccountModel.width2 = getJsonString(jsonObject1, "photo2w");
                        sAccountModel.height2 = getJsonString(jsonObject1, "photo2h");
                        sAccountModel.photo3 = getJsonString(jsonObject1, "photo3");
                        sAccountModel.width3 = getJsonString(jsonObject1, "photo3w");
                        sAccountModel.height3 = getJsonString(jsonObject1, "photo3h");
                        sAccountModel.photo4 = getJsonString(jsonObject1, "photo4");
                        sAccountModel.width4 = getJsonString(jsonObject1, "photo4w");
                        sAccountModel.height4 = getJsonString(jsonObject1, "photo4h");
                        sAccountModel.photo5 = getJsonString(jsonObject1, "photo5");
                        sAccountModel.width5 = getJsonString(jsonObject1, "photo5w");
                        sAccountModel.height5 = getJsonString(jsonObject1, "photo5h");
                        sAccountModel.photo6 = getJsonString(jsonObject1, "photo6");
                        sAccountModel.width6 = getJsonString(jsonObject1, "photo6w");
                        sAccountModel.height6 = getJsonString(jsonObject1, "photo6h");

                        sAccountModel.alipay = getJsonString(jsonObject1, "alipay");
                        sAccountModel.alipayName = getJsonString(jsonObject1, "alipayName");
                        sAccountModel.hourPrice = getJsonString(jsonObject1, "hourPrice");
                        sAccountModel.dayPrice = getJsonString(jsonObject1, "dayPrice");
                        sAccountModel.weekPrice = getJsonString(jsonObject1, "weekPrice");
                        sAccountModel.monthPrice = getJsonString(jsonObject1, "monthPrice");
                        sAccountModel.wallet = getJsonString(jsonObject1, "wallet");
                        sAccountModel.money = getJsonString(jsonObject1, "money");
                        sAccountModel.society = getJsonString(jsonObject1, "society");
                        sAccountModel.societyWallet = getJsonString(jsonObject1, "societyWallet");
                        sAccountModel.totalWallet = getJsonString(jsonObject1, "totalWallet");
                        sAccountModel.societyName = getJsonString(jsonObject1, "societyName");
                        sAccountModel.longitude = getJsonString(jsonObject1, "longitude");
                        sAccountModel.latitude = getJsonString(jsonObject1, "latitude");
                        sAccountModel.orderCount = getJsonString(jsonObject1, "orderCount");
                        // Members are appended in the order the server lists them.
                        sResponseModel.list.add(sAccountModel);
                    }
                }
            }
            String message = getJsonString(jsonObject, "message");
            if (PublicDefine.isStringLengthMoreThanZero(message)) {
                sResponseModel.message = message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
    }

    /**
     * Sends the account's current longitude and latitude, as strings, to the server and reports
     * the outcome through parseCommonJson.
     */
    public SResponseModel updateLongAndLat(String id, String longitude, String latitude) {
        SResponseModel sResponseModel = new SResponseModel();
        String url = PublicDefine.KSERVERIP + "Account_updateLongAndLat.action";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("id", id));
            // The coordinates are forwarded exactly as given; no parsing or range check happens
            // before sending.
            parameters.add(new BasicNameValuePair("longitude", longitude));
            parameters.add(new BasicNameValuePair("latitude", latitude));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
            httpPost.setEntity(formEntity);
            httpClient.getParams().setParameter("http.connection.timeout", 8000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                parseCommonJson(sResponseModel, result);
            }

        } catch (org.apache.http.conn.HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        return sResponseModel;
    }

    /**
     * Posts a deposit request for account id with the amount and the payout account number and
     * name, and returns the parseCommonJson result.
     */
    public SResponseModel saveDeposits(String id, String money, String alipay, String alipayName) {
        SResponseModel sResponseModel = new SResponseModel();
        String url = PublicDefine.KSERVERIP + "Account_saveDeposits.action";
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("id", id));
            // The amount is sent as the caller's string without conversion, so its format is
            // whatever the caller supplies.
            parameters.add(new BasicNameValuePair("money", money));
            parameters.add(new BasicNameValuePair("alipay", alipay));
            parameters.add(new BasicNameValuePair("alipayName", alipayName));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
            httpPost.setEntity(formEntity);
            httpClient.getParams().setParameter("http.connection.timeout", 8000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                parseCommonJson(sResponseModel, result);
            }

        } catch (org.apache.http.conn.HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        return sResponseModel;
    }


}
