/*
 * Fetches the recommendation feed from the server and turns its JSON into a mixed list of match
 * and account entries inside an SResponseModel. getRecommends posts a page request, stores the raw
 * body of the first page as a UI cache entry keyed by the action name, and then hands the body to
 * parseJson. getRecommendsCache reads that stored body back and parses it the same way, so cached
 * and live results go through one parser. In both methods recommendType 1 selects the gen action
 * and every other value selects the imp action. Callers reach the single shared instance through
 * getInstance.
 */
package com.zallalor.android.laizhan.manager.recommendlistmanager;

import com.zallalor.android.laizhan.manager.basemanager.BaseManager;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SHotListModel;
import com.zallalor.android.laizhan.model.SMatchInfo;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendListManager extends BaseManager {

    /**
     * Tag passed to FileLog when each response body is logged.
     */
    private final String KTAG = RecommendListManager.class.getSimpleName();

    private static RecommendListManager instance;

    /**
     * Lazy singleton: the instance is created on the first call, and the method is synchronized so
     * that two threads calling it first still share one instance.
     */
    public static synchronized RecommendListManager getInstance(){
        if(instance == null){
            instance = new RecommendListManager();
        }
        return instance;
    }

    public SResponseModel getRecommends(int recommendType, int rowStart, int pageSize){
        // type is the DBTools cache key, and it must equal the key getRecommendsCache builds for
        // the same recommendType or the cached page is never found.
        String type = "Hotlist_impRecommends.action";
        if(recommendType == 1){
            type = "Hotlist_genRecommends.action";
        }

        SResponseModel sResponseModel = new SResponseModel();
        List<SHotListModel> listSHotListModel = new ArrayList<SHotListModel>();
        sResponseModel.list = listSHotListModel;
        // The URL repeats the same choice as type, so renaming an action means changing it here,
        // in type and in getRecommendsCache.
        String url = PublicDefine.KSERVERIP + "Hotlist_impRecommends.action";
        if(recommendType == 1){
            url = PublicDefine.KSERVERIP + "Hotlist_genRecommends.action";
        }

        try {
            // A fresh client is built on every call, and only the connection timeout is set (8000
            // ms); no read timeout is set on this client.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("rowStart",rowStart+""));
            parameters.add(new BasicNameValuePair("pageSize",pageSize+""));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters,"UTF-8");
            httpPost.setEntity(formEntity);
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,8000);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // When the status is not 200, nothing is parsed, so the returned model has an empty
            // list and keeps whatever error code a new SResponseModel starts with.
            if(httpResponse.getStatusLine().getStatusCode() == 200){
                String result = EntityUtils.toString(httpResponse.getEntity());
                // Only the first page (rowStart 0) is cached, and getRecommendsCache later returns
                // that page. The body is stored before parsing, so a reply with success false or
                // with broken JSON is cached as well.
                if(rowStart == 0) {
                    DBTools.saveUICacheWithoutAccountid(type, result);
                }
                FileLog.d(KTAG, "result:" + result);
                parseJson(sResponseModel, result);
            }
        }catch (HttpHostConnectException e){
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        }catch (IOException e){
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
        return sResponseModel;
    }

    public SResponseModel getRecommendsCache(int recommendType){
        SResponseModel sResponseModel = new SResponseModel();
        // Preset to operation failed so that an empty cache (null result) or a stored reply
        // without success true comes back as a failure; only parseJson can change it.
        sResponseModel.errorcode = ErrorCodeDefine.KOPERATIONFAILED;
        List<SHotListModel> listSHotListModel = new ArrayList<SHotListModel>();
        sResponseModel.list = listSHotListModel;
        String type = "Hotlist_impRecommends.action";
        if(recommendType == 1){
            type = "Hotlist_genRecommends.action";
        }
        // Reads local storage only, with no network request, so the list holds at most the rows of
        // the cached first page.
        String result = DBTools.queryUICacheWithoutAccountid(type);
        FileLog.d(KTAG, "result:" + result);
        if(result != null){
            parseJson(sResponseModel,result);
        }

        return sResponseModel;
    }

    /**
     * Fills sResponseModel from one response body. The error code becomes success only when the
     * success flag is true, each element of rows is appended to the existing list, and message is
     * copied only when it is non-empty. When success is false, the error code is left as the
     * caller set it, e.g. KOPERATIONFAILED from getRecommendsCache.
     */
    private void parseJson(SResponseModel sResponseModel, String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            boolean success = getJsonBoolean(jsonObject, "success");
            if (success) {
                sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                JSONArray jsonArray = getJsonArray(jsonObject, "rows");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tempJsonObject = jsonArray.getJSONObject(i);
                        // An entry whose type is "1" becomes an SMatchInfo, and any other type
                        // value becomes an SAccountModel. Both are added to a List<SHotListModel>,
                        // so both classes must be SHotListModel types.
                        if(getJsonString(tempJsonObject,"type").compareTo("1")==0) {
                            //比赛
                            SMatchInfo sMatchInfo = new SMatchInfo();
                            sMatchInfo.matchId = getJsonString(tempJsonObject, "id");
                            sMatchInfo.name = getJsonString(tempJsonObject,"name");
                            // The time, startTime and endTime fields pass through
                            // PublicDefine.getMillisecondStr before they are stored; every other
                            // match field is copied as the raw string.
                            sMatchInfo.time = PublicDefine.getMillisecondStr(getJsonString(tempJsonObject,"time"));
                            sMatchInfo.venue = getJsonString(tempJsonObject,"venue");
                            sMatchInfo.startTime = PublicDefine.getMillisecondStr(getJsonString(tempJsonObject,"startTime"));
                            sMatchInfo.endTime = PublicDefine.getMillisecondStr(getJsonString(tempJsonObject,"endTime"));
                            sMatchInfo.content = getJsonString(tempJsonObject,"content");
                            // photo1 and its w/h sizes fill the main image fields, and photo2 and
                            // its sizes fill the background fields.
                            sMatchInfo.photo = getJsonString(tempJsonObject,"photo1");
                            sMatchInfo.width = getJsonString(tempJsonObject,"photo1w");
                            sMatchInfo.height = getJsonString(tempJsonObject,"photo1h");
                            sMatchInfo.background = getJsonString(tempJsonObject,"photo2");
                            sMatchInfo.backWidth = getJsonString(tempJsonObject,"photo2w");
                            sMatchInfo.backHeight = getJsonString(tempJsonObject,"photo2h");
                            sMatchInfo.flag = getJsonString(tempJsonObject,"flag");
                            sMatchInfo.status = getJsonString(tempJsonObject,"status");
                            sMatchInfo.apply = getJsonString(tempJsonObject,"apply");

                            sResponseModel.list.add(sMatchInfo);
                        }else{
                            SAccountModel sAccountModel = new SAccountModel();
                            // Server keys differ from field names here: id goes to serverid, name
                            // to accountid and nickName to username. RegisterManager.register
                            // sends accountid and username back under the name and nickName keys.
                            sAccountModel.serverid = getJsonString(tempJsonObject, "id");
                            sAccountModel.accountid = getJsonString(tempJsonObject, "name");
                            sAccountModel.username = getJsonString(tempJsonObject, "nickName");
                            sAccountModel.realname = getJsonString(tempJsonObject, "realName");
                            sAccountModel.cardno = getJsonString(tempJsonObject, "cardNo");
                            sAccountModel.mobileno = getJsonString(tempJsonObject, "mobileNo");
                            sAccountModel.photo = getJsonString(tempJsonObject, "photo");
                            sAccountModel.sex = getJsonString(tempJsonObject, "sex");
                            sAccountModel.age = getJsonString(tempJsonObject, "age");
                            sAccountModel.job = getJsonString(tempJsonObject, "job");
                            sAccountModel.city = getJsonString(tempJsonObject, "city");
                            sAccountModel.constellation = getJsonString(tempJsonObject, "constellation");
                            sAccountModel.hobby = getJsonString(tempJsonObject, "hobby");
                            sAccountModel.signature = getJsonString(tempJsonObject, "signature");
                            sAccountModel.height = getJsonString(tempJsonObject, "height");
                            sAccountModel.games = getJsonString(tempJsonObject, "games");
                            sAccountModel.store = getJsonString(tempJsonObject, "store");
                            sAccountModel.stores = getJsonString(tempJsonObject, "stores");
                            sAccountModel.status = getJsonString(tempJsonObject, "status");
                            sAccountModel.manito = getJsonString(tempJsonObject, "manito");
                            sAccountModel.birthday = getJsonString(tempJsonObject, "birthday");
                            sAccountModel.star = getJsonString(tempJsonObject, "star");
                            sAccountModel.distance = getJsonString(tempJsonObject, "distance");
                            sAccountModel.photo1 = getJsonString(tempJsonObject, "photo1");
                            // Each photoN comes with photoNw and photoNh, stored in widthN and
                            // heightN, for N from 1 to 6.
                            sAccountModel.width1 = getJsonString(tempJsonObject, "photo1w");
                            sAccountModel.height1 = getJsonString(tempJsonObject, "photo1h");
                            sAccountModel.photo2 = getJsonString(tempJsonObject, "photo2");
                            sAccountModel.width2 = getJsonString(tempJsonObject, "photo2w");
                            sAccountModel.height2 = getJsonString(tempJsonObject, "photo2h");
                            sAccountModel.photo3 = getJsonString(tempJsonObject, "photo3");
                            sAccountModel.width3 = getJsonString(tempJsonObject, "photo3w");
                            sAccountModel.height3 = getJsonString(tempJsonObject, "photo3h");
                            sAccountModel.photo4 = getJsonString(tempJsonObject, "photo4");
                            sAccountModel.width4 = getJsonString(tempJsonObject, "photo4w");
                            sAccountModel.height4 = getJsonString(tempJsonObject, "photo4h");
                            sAccountModel.photo5 = getJsonString(tempJsonObject, "photo5");
                            sAccountModel.width5 = getJsonString(tempJsonObject, "photo5w");
                            sAccountModel.height5 = getJsonString(tempJsonObject, "photo5h");
                            sAccountModel.photo6 = getJsonString(tempJsonObject, "photo6");
                            sAccountModel.width6 = getJsonString(tempJsonObject, "photo6w");
                            sAccountModel.height6 = getJsonString(tempJsonObject, "photo6h");
                            sAccountModel.alipay = getJsonString(tempJsonObject, "alipay");
                            sAccountModel.alipayName = getJsonString(tempJsonObject, "alipayName");
                            sAccountModel.hourPrice = getJsonString(tempJsonObject, "hourPrice");
                            sAccountModel.dayPrice = getJsonString(tempJsonObject, "dayPrice");
                            sAccountModel.weekPrice = getJsonString(tempJsonObject, "weekPrice");
                            sAccountModel.monthPrice = getJsonString(tempJsonObject, "monthPrice");
                            sAccountModel.wallet = getJsonString(tempJsonObject, "wallet");
                            sAccountModel.money = getJsonString(tempJsonObject, "money");
                            sAccountModel.society = getJsonString(tempJsonObject, "society");
                            sAccountModel.societyWallet = getJsonString(tempJsonObject, "societyWallet");
                            sAccountModel.totalWallet = getJsonString(tempJsonObject, "totalWallet");
                            sAccountModel.societyName = getJsonString(tempJsonObject, "societyName");
                            sAccountModel.latitude = getJsonString(tempJsonObject, "latitude");
                            sAccountModel.longitude = getJsonString(tempJsonObject, "longitude");
                            sAccountModel.orderCount = getJsonString(tempJsonObject, "orderCount");
                            sResponseModel.list.add(sAccountModel);
                        }
                    }
                }
            }

            // message is read whether or not success is true, so a failure reply can still pass
            // the server's text to the caller.
            String message = getJsonString(jsonObject, "message");
            if (PublicDefine.isStringLengthMoreThanZero(message))
                sResponseModel.message = message;
        } catch (JSONException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
    }
}
