/*
 * Loads one page of account records from the server's Account_findGoddess.action endpoint and
 * converts the JSON reply into an SResponseModel whose list holds SAccountModel entries.
 * getGoddessList posts the paging, filter and sort fields, writes the raw reply to the UI cache
 * when it is the first page, and then parses it with parseJson. getGoddessListCache reads that
 * cached text and parses it with the same method, which keeps the online result and the offline
 * result the same. Failures are caught and reported through the model's error code, and one shared
 * instance is reached through getInstance.
 */
package com.zallalor.android.laizhan.manager.godnesslistmanager;

import com.zallalor.android.laizhan.manager.basemanager.BaseManager;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.model.SAccountModel;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GodnessListManager extends BaseManager {

    /**
     * Set by the first getInstance call; because the method is synchronized, concurrent first
     * calls cannot create two managers.
     */
    private static GodnessListManager instance = null;
    private final String KTAG=GodnessListManager.class.getSimpleName();
    public static synchronized GodnessListManager getInstance() {
        if (instance == null)
            instance = new GodnessListManager();
        return instance;
    }

    /**
     * Makes a blocking HTTP call, so it must not run on the UI thread. If the status is not 200,
     * nothing is cached or parsed, and the model comes back with an empty list and its constructed
     * error code.
     */
    public SResponseModel getGoddessList(String manito,String name ,String type,final int rowStart, final int pageSize,final int OrderType,String game){

        SResponseModel model = new SResponseModel();
        // Assigned before the request so the returned list is never null, even after an exception.
        List<SAccountModel> list =new ArrayList<SAccountModel>();
        model.list =list;

        String url = PublicDefine.KSERVERIP + "Account_findGoddess.action";
        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The integer arguments are posted as text, so rowStart 0 and pageSize 20 become "0"
            // and "20".
            params.add(new BasicNameValuePair("rowStart", rowStart+""));
            params.add(new BasicNameValuePair("pageSize", pageSize+""));
            params.add(new BasicNameValuePair("name", name));
            params.add(new BasicNameValuePair("type",  type));
            params.add(new BasicNameValuePair("orderType", ""+OrderType));
            params.add(new BasicNameValuePair("game", game ));

            // The manito filter is posted only when PublicDefine.isStringLengthMoreThanZero
            // accepts it; otherwise the field is left out entirely.
            if(PublicDefine.isStringLengthMoreThanZero(manito)){
                params.add(new BasicNameValuePair("manito", manito));
            }

            // UTF-8 form encoding lets non-ASCII values in name and game reach the server intact.
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
            httpPost.setEntity(formEntity);

            // 8 * 1000 = 8000 ms bounds only the time to open the connection; reading the reply
            // has no limit set here.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,8*1000);
            HttpResponse response = httpClient.execute(httpPost);

            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                String result = EntityUtils.toString(response.getEntity());
                // only the first page is cached for offline display
                if(rowStart == 0) {
                    // This key has to equal the one used in getGoddessListCache, or the cached
                    // page is never found again.
                    DBTools.saveUICacheWithoutAccountid("Account_findGoddess.action", result);
                }
                FileLog.d(KTAG, "result:" + result);
                parseJson(model,result);

            }
        }catch (HttpHostConnectException e){
            e.printStackTrace();
            // HttpHostConnectException extends IOException, so this catch must come first. A
            // refused connection becomes KNETWORKERROR, while every other I/O failure falls to
            // KSERVERERROR below.
            model.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        }catch (IOException e){
            e.printStackTrace();
            model.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }


        return model;
    }


    /**
     * Offers the last cached first page for offline display, with no network request.
     */
    public SResponseModel getGoddessListCache(){

        SResponseModel model = new SResponseModel();
        // Starts as failure so that an empty cache, or a cached reply without a true success flag,
        // is not reported as success.
        model.errorcode = ErrorCodeDefine.KOPERATIONFAILED;
        List<SAccountModel> list =new ArrayList<SAccountModel>();
        model.list =list;
        String result = DBTools.queryUICacheWithoutAccountid("Account_findGoddess.action");
        FileLog.d(KTAG, "result:" + result);
        // A null result means nothing was ever cached; the model keeps its empty list and failure
        // code.
        if(result !=null) {
            parseJson(model, result);
        }
        return model;
    }


    /**
     * Writes into the caller's model. A true success flag sets KOPERATIONSUCCESS and appends one
     * entry per element of rows. A false flag leaves the existing error code in place.
     */
    private  void parseJson(SResponseModel model,String jsonResult){

        // Response: {"message":..., "success":..., "rows":[account objects]}

        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            if(getJsonBoolean(jsonObject,"success")){
                model.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);

                JSONArray rows = getJsonArray(jsonObject,"rows");
                if(rows!=null) {
                    for (int i=0;i<rows.length();i++){

                        // A non-object element throws JSONException, which stops the loop with the
                        // earlier rows kept and sets KSERVERERROR.
                        JSONObject item = rows.getJSONObject(i);
                        SAccountModel smodel = new SAccountModel();


                        // The server's "id" goes to serverid, "name" to accountid and "nickName"
                        // to username, so the field names do not mirror the keys.
                        smodel.serverid =getJsonString(item,"id");
                        smodel.accountid = getJsonString(item, "name");
                        smodel.username = getJsonString(item, "nickName");
                        smodel.realname = getJsonString(item, "realName");

                        smodel.cardno =getJsonString(item, "cardNo");
                        smodel.mobileno = getJsonString(item, "mobileNo");
                        smodel.photo = getJsonString(item, "photo");
                        smodel.sex = getJsonString(item, "sex");
                        smodel.age = getJsonString(item, "age");


                        smodel.job =getJsonString(item, "job");
                        smodel.city =getJsonString(item, "city");
                        smodel.constellation = getJsonString(item, "constellation");
                        smodel.hobby = getJsonString(item, "hobby");
                        smodel.signature =getJsonString( item,"signature");
                        smodel.height = getJsonString(item, "height");
                        smodel.games = getJsonString(item, "games");
                        smodel.store =  getJsonString(item, "store");
                        smodel.stores = getJsonString(item, "stores");
                        smodel.status = getJsonString(item, "status");
                        smodel.manito = getJsonString(item, "manito");

                        smodel.birthday = getJsonString(item, "birthday");
                        smodel. star = getJsonString(item, "star");
                        smodel. distance = getJsonString(item, "distance");


                        // Photo slots 1 to 6 each read three keys; for example slot 2 reads
                        // "photo2", "photo2w" into width2 and "photo2h" into height2.
                        smodel.photo1 =getJsonString(item, "photo1");
                        smodel.width1 =getJsonString(item, "photo1w");
                        smodel.height1 =getJsonString(item, "photo1h");
                        smodel.photo2 =getJsonString(item, "photo2");
                        smodel.width2 =getJsonString(item, "photo2w");
                        smodel.height2 =getJsonString(item, "photo2h");
                        smodel.photo3 =getJsonString(item, "photo3");
                        smodel.width3 =getJsonString(item, "photo3w");
                        smodel.height3 =getJsonString(item, "photo3h");
                        smodel.photo4 =getJsonString(item, "photo4");
                        smodel.width4 =getJsonString(item, "photo4w");
                        smodel.height4 =getJsonString(item, "photo4h");
                        smodel.photo5 =getJsonString(item, "photo5");
                        smodel.width5 =getJsonString(item, "photo5w");
                        smodel.height5 =getJsonString(item, "photo5h");
                        smodel.photo6 =getJsonString(item, "photo6");
                        smodel.width6 =getJsonString(item, "photo6w");
                        smodel.height6 =getJsonString(item, "photo6h");

                        smodel.alipay = getJsonString(item, "alipay");
                        smodel.alipayName = getJsonString(item, "alipayName");
                        smodel.hourPrice =getJsonString(item, "hourPrice");
                        smodel.dayPrice = getJsonString(item, "dayPrice");
                        smodel.weekPrice = getJsonString(item, "weekPrice");
                        smodel.monthPrice = getJsonString(item, "monthPrice");

                        smodel.wallet = getJsonString(item, "wallet");
                        smodel.money = getJsonString(item, "money");
                        smodel.society =getJsonString( item,"society");
                        smodel.societyWallet = getJsonString(item, "societyWallet");
                        smodel.totalWallet = getJsonString(item, "totalWallet");
                        smodel.societyName = getJsonString(item, "societyName");
                        smodel.latitude = getJsonString(item, "latitude");
                        smodel.longitude = getJsonString(item, "longitude");
                        smodel.orderCount = getJsonString(item, "orderCount");



                        // Entries keep the server's row order.
                        model.list.add(smodel);
                    }
                }
            }

            // Read even when success is false, so the server's explanation of a failure reaches
            // the caller.
            String message =getJsonString(jsonObject,"message");
            if(PublicDefine.isStringLengthMoreThanZero(message)){
                model.message = message;
            }




        } catch (JSONException e) {
            // Unparseable reply text lands here and is reported as KSERVERERROR, not as a network
            // error.
            e.printStackTrace();
            model.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

    }





}
