/*
 * Fetches match lists and single-match details from the server through form-encoded HTTP POSTs,
 * parses the JSON replies into SResponseModel objects holding SMatchInfo items, and posts team
 * registration data. The two list calls store the raw reply for their first page through DBTools.
 * The matching Cache methods read that text back and run it through the same parser, so a cached
 * result shows only the first page. A refused connection maps to a network error code, while other
 * I/O failures and malformed JSON map to a server error code. Each call builds its own
 * DefaultHttpClient and blocks the calling thread until the server answers or the call fails.
 */
package com.zallalor.android.laizhan.manager.matchmanager;

import com.zallalor.android.laizhan.manager.basemanager.BaseManager;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SGoMatchModel;
import com.zallalor.android.laizhan.model.SMatchInfo;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.publicdefine.FileLog;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchManager extends BaseManager {

    /**
     * Tag passed to FileLog for every raw server reply logged here.
     */
    private final String KTAG = MatchManager.class.getSimpleName();
    private static MatchManager instance;

    /**
     * Creates the instance lazily on the first call; synchronized so two threads making that first
     * call at the same moment don't build separate instances.
     */
    public static synchronized MatchManager getInstance() {
        if (instance == null) {
            instance = new MatchManager();
        }
        return instance;
    }

   /*
    rowStart（行号）和pageSize（行数）总是传给服务器；status为空时不传
    */

    public SResponseModel genMatchByStatus(String status, int rowStart, int pageSize){
        // The list is created before the request so that callers get an empty list, not null, when
        // the request fails or the status is not 200.
        SResponseModel responseModel = new SResponseModel();
        responseModel.list = new ArrayList<SMatchInfo>();
        String actionname = PublicDefine.KSERVERIP + "Match_findByStatus.action";
        try{
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(actionname);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("rowStart", "" + rowStart));
            params.add(new BasicNameValuePair("pageSize", "" + pageSize));
            if(PublicDefine.isStringLengthMoreThanZero(status)) {
                params.add(new BasicNameValuePair("status", status));
            }
            // Values are form-encoded as UTF-8 so that non-ASCII status text reaches the server
            // intact.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            httppost.setEntity(entity);
            // Only bounds how long opening the connection may take (8000 ms); waiting for the
            // response itself is not limited by this setting.
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
            HttpResponse httpResponse = httpclient.execute(httppost);
            // Replies other than 200 skip parsing, so the model keeps whatever error code
            // SResponseModel starts with and an empty list.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                // Only the first page is cached; if every page were saved under this one key,
                // later pages would replace the first page that the Cache method expects.
                if(rowStart==0) {
                    DBTools.saveUICacheWithoutAccountid("Match_findByStatus.action", result);
                }
                FileLog.d(KTAG, "result:" + result);
                parseGenMatchByStatusJson(responseModel, result);
            }
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            responseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            responseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
        return responseModel;
    }

    /**
     * Offline counterpart of genMatchByStatus; it reads the first page last stored by that method.
     */
    public SResponseModel genMatchByStatusCache(){
        SResponseModel responseModel = new SResponseModel();
        // Starts as failed so that a missing cache entry returns failure with an empty list; the
        // parser switches it to success only when the stored JSON says success.
        responseModel.errorcode = ErrorCodeDefine.KOPERATIONFAILED;
        responseModel.list = new ArrayList<SAccountModel>();
        String result = DBTools.queryUICacheWithoutAccountid("Match_findByStatus.action");
        FileLog.d(KTAG, "result:" + result);
        // A null result means nothing has been cached yet, so no parsing is attempted.
        if(result!=null) {
            parseGenMatchByStatusJson(responseModel, result);
        }
        return responseModel;
    }

    /**
     * Sets success and appends one SMatchInfo per element of rows only when the reply's success
     * flag is true. The message is copied whether or not the call succeeded, so server-side error
     * text reaches the caller. A JSONException switches the code to server error, but any items
     * appended before the failure stay in the list.
     */
    private void parseGenMatchByStatusJson(SResponseModel model, String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean isSuccess = getJsonBoolean(jsonObject, "success");
            if(isSuccess){
                model.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                JSONArray jsonArray = getJsonArray(jsonObject,"rows");
                // A null from getJsonArray leaves the list empty while the code remains success.
                if(jsonArray!=null){
                    for(int i=0;i<jsonArray.length();i++){
                        // getJSONObject throws JSONException when an element is not an object,
                        // which ends the loop and marks the whole result as a server error.
                        JSONObject tmpObj = jsonArray.getJSONObject(i);
                        SMatchInfo item = new SMatchInfo();
                        item.matchId = getJsonString(tmpObj, "matchId");
                        item.name = getJsonString(tmpObj, "name");
                        // The three time fields go through getMillisecondStr before storage; every
                        // other field is kept exactly as the JSON string returned.
                        item.time = PublicDefine.getMillisecondStr(getJsonString(tmpObj, "time"));
                        item.venue = getJsonString(tmpObj, "venue");
                        item.startTime = PublicDefine.getMillisecondStr(getJsonString(tmpObj, "startTime"));
                        item.endTime = PublicDefine.getMillisecondStr(getJsonString(tmpObj, "endTime"));
                        item.content = getJsonString(tmpObj,"content");
                        item.photo = getJsonString(tmpObj, "photo");
                        item.width = getJsonString(tmpObj,"width");
                        item.height = getJsonString(tmpObj,"height");
                        item.background = getJsonString(tmpObj,"background");
                        item.backWidth = getJsonString(tmpObj,"backWidth");
                        item.backHeight = getJsonString(tmpObj,"backHeight");
                        item.flag = getJsonString(tmpObj,"flag");
                        item.status = getJsonString(tmpObj,"status");
                        item.apply = getJsonString(tmpObj,"apply");
                        model.list.add(item);
                    }
                }
            }
            String message = getJsonString(jsonObject, "message");
            // A null or empty message is ignored, so any message already on the model is kept.
            if(PublicDefine.isStringLengthMoreThanZero(message)){
                model.message = message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
    }

    /**
     * 取比赛的详细信息
     */
    public SResponseModel findById(String id){
        SResponseModel responseModel = new SResponseModel();
        responseModel.list = new ArrayList<SMatchInfo>();
        String actionname = PublicDefine.KSERVERIP + "Match_findById.action";
        try{
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(actionname);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", id));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            httppost.setEntity(entity);
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
            HttpResponse httpResponse = httpclient.execute(httppost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                parseFindByIdJson(responseModel, result);
            }
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            responseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            responseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
        return responseModel;
    }

    /**
     * Expects the match fields at the top level of the reply, alongside success, rather than
     * inside a rows array, so the list gets at most one item.
     */
    private void parseFindByIdJson(SResponseModel model, String result){
        try {
            JSONObject tmpObj = new JSONObject(result);
            boolean isSuccess = getJsonBoolean(tmpObj, "success");
            if(isSuccess){
                model.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                SMatchInfo item = new SMatchInfo();
                item.matchId = getJsonString(tmpObj, "matchId");
                item.name = getJsonString(tmpObj, "name");
                item.time = PublicDefine.getMillisecondStr(getJsonString(tmpObj, "time"));
                item.venue = getJsonString(tmpObj, "venue");
                item.startTime = PublicDefine.getMillisecondStr(getJsonString(tmpObj, "startTime"));
                item.endTime = PublicDefine.getMillisecondStr(getJsonString(tmpObj, "endTime"));
                item.content = getJsonString(tmpObj,"content");
                item.photo = getJsonString(tmpObj, "photo");
                item.width = getJsonString(tmpObj,"width");
                item.height = getJsonString(tmpObj,"height");
                item.background = getJsonString(tmpObj,"background");
                item.backWidth = getJsonString(tmpObj,"backWidth");
                item.backHeight = getJsonString(tmpObj,"backHeight");
                item.flag = getJsonString(tmpObj,"flag");
                item.status = getJsonString(tmpObj,"status");
                item.apply = getJsonString(tmpObj,"apply");
                model.list.add(item);
            }
            String message = getJsonString(tmpObj, "message");
            if(PublicDefine.isStringLengthMoreThanZero(message)){
                model.message = message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
    }

    /**
     * 根据账户ID取得比赛列表
     */
    public SResponseModel findByAccount(String accountid, String status, int rowStart, int pageSize){
        SResponseModel responseModel = new SResponseModel();
        responseModel.list = new ArrayList<SMatchInfo>();
        String actionname = PublicDefine.KSERVERIP + "Match_findByAccount.action";
        try{
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(actionname);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("name", accountid));
            params.add(new BasicNameValuePair("rowStart", "" + rowStart));
            params.add(new BasicNameValuePair("pageSize", "" + pageSize));
            if(PublicDefine.isStringLengthMoreThanZero(status)) {
                params.add(new BasicNameValuePair("status", status));
            }
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            httppost.setEntity(entity);
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
            HttpResponse httpResponse = httpclient.execute(httppost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                // Appending the account id gives each account its own cache entry, so id 42 is
                // stored under Match_findByAccount.action42 and never overwrites another account's
                // list.
                if(rowStart==0) {
                    DBTools.saveUICacheWithoutAccountid("Match_findByAccount.action" + accountid, result);
                }
                FileLog.d(KTAG, "result:" + result);
                parseFindByAccountJson(responseModel, result);
            }
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            responseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            responseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
        return responseModel;
    }

    /**
     * Must be given the same account id that was used with findByAccount, or the key built here
     * won't match the stored entry.
     */
    public SResponseModel findByAccountCache(String accountid){
        SResponseModel responseModel = new SResponseModel();
        responseModel.errorcode = ErrorCodeDefine.KOPERATIONFAILED;
        responseModel.list = new ArrayList<SAccountModel>();
        String result = DBTools.queryUICacheWithoutAccountid("Match_findByAccount.action" + accountid);
        FileLog.d(KTAG, "result:" + result);
        if(result!=null) {
            parseFindByAccountJson(responseModel, result);
        }
        return responseModel;
    }

    /**
     * Parses the same rows layout as parseGenMatchByStatusJson, with the same rules for success,
     * message and JSONException.
     */
    private void parseFindByAccountJson(SResponseModel model, String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean isSuccess = getJsonBoolean(jsonObject, "success");
            if(isSuccess){
                model.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                JSONArray jsonArray = getJsonArray(jsonObject,"rows");
                if(jsonArray!=null){
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject tmpObj = jsonArray.getJSONObject(i);
                        SMatchInfo item = new SMatchInfo();
                        item.matchId = getJsonString(tmpObj, "matchId");
                        item.name = getJsonString(tmpObj, "name");
                        item.time = PublicDefine.getMillisecondStr(getJsonString(tmpObj, "time"));
                        item.venue = getJsonString(tmpObj, "venue");
                        item.startTime = PublicDefine.getMillisecondStr(getJsonString(tmpObj, "startTime"));
                        item.endTime = PublicDefine.getMillisecondStr(getJsonString(tmpObj, "endTime"));
                        item.content = getJsonString(tmpObj,"content");
                        item.photo = getJsonString(tmpObj, "photo");
                        item.width = getJsonString(tmpObj,"width");
                        item.height = getJsonString(tmpObj,"height");
                        item.background = getJsonString(tmpObj,"background");
                        item.backWidth = getJsonString(tmpObj,"backWidth");
                        item.backHeight = getJsonString(tmpObj,"backHeight");
                        item.flag = getJsonString(tmpObj,"flag");
                        item.status = getJsonString(tmpObj,"status");
                        item.apply = getJsonString(tmpObj,"apply");
                        model.list.add(item);
                    }
                }
            }
            String message = getJsonString(jsonObject, "message");
            if(PublicDefine.isStringLengthMoreThanZero(message)){
                model.message = message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
    }

    /**
     * 保存参赛队伍队员信息
     */
    public SResponseModel saveMatchDetail(ArrayList<SGoMatchModel> matchArr){
        SResponseModel responseModel = new SResponseModel();
        String actionname = PublicDefine.KSERVERIP + "Match_saveMatchDetail.action";
        try{
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(actionname);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            if(PublicDefine.isArrListLengthMoreThanZero(matchArr)) {
                // The team-wide fields (matchId, region, storeId, teamName) come only from the
                // first element; the values in later elements are ignored.
                SGoMatchModel preModel = matchArr.get(0);
                // Adds five pairs per member in list order, so keys repeat. With two members the
                // form holds 10 member pairs followed by the 4 shared pairs, 14 in all.
                for (SGoMatchModel tmpsGoMatchModel : matchArr) {
                    params.add(new BasicNameValuePair("mobileNo", tmpsGoMatchModel.mobileNo));
                    params.add(new BasicNameValuePair("name", tmpsGoMatchModel.name));
                    params.add(new BasicNameValuePair("cardNo", tmpsGoMatchModel.cardNo));
                    params.add(new BasicNameValuePair("qq", tmpsGoMatchModel.qq));
                    params.add(new BasicNameValuePair("flag", tmpsGoMatchModel.flag));
                }
                params.add(new BasicNameValuePair("matchId", preModel.matchId));
                params.add(new BasicNameValuePair("region", preModel.region));
                params.add(new BasicNameValuePair("storeId", preModel.storeId));
                params.add(new BasicNameValuePair("teamName", preModel.teamName));
            }
            // When the list check fails, params stays empty and an empty form is still posted.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            httppost.setEntity(entity);
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
            HttpResponse httpResponse = httpclient.execute(httppost);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                FileLog.d(KTAG, "result:" + result);
                // No list is created in this method, so responseModel.list is left as
                // SResponseModel initializes it.
                parseCommonJson(responseModel, result);
            }
        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            responseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        } catch (IOException e) {
            e.printStackTrace();
            responseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
        return responseModel;
    }
}
