/*
 * Sends order actions to the server as form-encoded HTTP POSTs to PublicDefine.KSERVERIP plus an
 * action name, and reports each outcome in a new SResponseModel. saveOrder and updateStatus let
 * the inherited parseCommonJson read a 200 reply, while findOrdersByStart parses a rows array into
 * SOrderModel entries in the model's list. Time strings go to the server through
 * PublicDefine.getDateStr and come back through getMillisecondStr. After saveOrder succeeds, the
 * shared XmppCustomChatManager sends a chat message to the account named by the order's name2.
 */
package com.zallalor.android.laizhan.manager.ordermanager;

import com.zallalor.android.laizhan.manager.basemanager.BaseManager;
import com.zallalor.android.laizhan.manager.xmppmanager.XmppCustomChatManager;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SMatchInfo;
import com.zallalor.android.laizhan.model.SOrderModel;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderManager extends BaseManager {

    /**
     * Tag passed to FileLog when the raw server reply is logged.
     */
    private final String KTAG=OrderManager.class.getSimpleName();
    private static OrderManager instance=null;

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
     * construct two.
     */
    public static synchronized OrderManager getInstance(){
        if(instance==null){
            instance=new OrderManager();
        }
        return instance;
    }

    /**
     * Maps SOrderModel fields onto form keys, for example id1 to "id" and game to "gameId", and
     * converts time through getDateStr before posting. A 200 reply goes to parseCommonJson. Any
     * other status leaves errorcode at its initial value, which also rules out the notification
     * below.
     */
    public SResponseModel saveOrder(SOrderModel orderModel){
        SResponseModel sResponseModel=new SResponseModel();
        String url=PublicDefine.KSERVERIP + "Account_saveOrder.action";
        try {
            HttpClient httpClient=new DefaultHttpClient();
            HttpPost post=new HttpPost(url);
            List<NameValuePair> nameValuePair=new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("id",orderModel.id1));
            nameValuePair.add(new BasicNameValuePair("id2",orderModel.id2));
            nameValuePair.add(new BasicNameValuePair("gameId",orderModel.game));
            nameValuePair.add(new BasicNameValuePair("type",orderModel.type));
            nameValuePair.add(new BasicNameValuePair("duration",orderModel.duration));
            nameValuePair.add(new BasicNameValuePair("price",orderModel.price));
            nameValuePair.add(new BasicNameValuePair("cost",orderModel.cost));
            nameValuePair.add(new BasicNameValuePair("store",orderModel.store));
            nameValuePair.add(new BasicNameValuePair("time",PublicDefine.getDateStr(orderModel.time)));
            UrlEncodedFormEntity entity=new UrlEncodedFormEntity(nameValuePair,HTTP.UTF_8);
            post.setEntity(entity);
            HttpResponse response=httpClient.execute(post);
            if (response.getStatusLine().getStatusCode()== HttpStatus.SC_OK) {
                // parse
                String result = EntityUtils.toString(response.getEntity());
                FileLog.d(KTAG, "result:"+result);
                parseCommonJson(sResponseModel,result);
            }

        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        }  catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
        //通知陪玩有订单了
        if(sResponseModel.errorcode==ErrorCodeDefine.KOPERATIONSUCCESS){
            SAccountModel accountModel=new SAccountModel();
            accountModel.accountid=orderModel.name2;
            XmppCustomChatManager.getInstance().sendXmppMsg(accountModel,"abcd");
        }
        return sResponseModel;
    }

    /**
     * Posts both ids, the status and the time converted through getDateStr, then reads the reply
     * with parseCommonJson. It uses the same status and exception mapping as saveOrder but sends
     * no chat message.
     */
    public SResponseModel updateStatus(String id,String id2,String time,String status){
        SResponseModel sResponseModel=new SResponseModel();
        String url=PublicDefine.KSERVERIP + "Account_updateStatus.action";
        try {
            HttpClient httpClient=new DefaultHttpClient();
            HttpPost post=new HttpPost(url);
            List<NameValuePair> nameValuePair=new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("id",id));
            nameValuePair.add(new BasicNameValuePair("id2",id2));
            nameValuePair.add(new BasicNameValuePair("status",status));
            nameValuePair.add(new BasicNameValuePair("time",PublicDefine.getDateStr(time)));
            UrlEncodedFormEntity entity=new UrlEncodedFormEntity(nameValuePair,HTTP.UTF_8);
            post.setEntity(entity);
            HttpResponse response=httpClient.execute(post);
            if (response.getStatusLine().getStatusCode()== HttpStatus.SC_OK) {
                // parse
                String result = EntityUtils.toString(response.getEntity());
                FileLog.d(KTAG, "result:"+result);
                parseCommonJson(sResponseModel,result);
            }

        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        }  catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

        return sResponseModel;
    }


    /**
     * 获取订单
     */
    public SResponseModel findOrdersByStart(String uid,String sDate,String eDate,int rowStart,int pageSize){
        SResponseModel sResponseModel=new SResponseModel();
        // The list is attached up front, so it is non-null and empty on every failure path.
        List<SMatchInfo> listSMatchInfo=new ArrayList<>();
        sResponseModel.list=listSMatchInfo;
        String url=PublicDefine.KSERVERIP + "Account_findOrdersByStart.action";
        try {
            HttpClient httpClient=new DefaultHttpClient();
            HttpPost post=new HttpPost(url);
            List<NameValuePair> nameValuePair=new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("id",uid));
            nameValuePair.add(new BasicNameValuePair("sDate",PublicDefine.getDateStr(sDate)));
            nameValuePair.add(new BasicNameValuePair("eDate",PublicDefine.getDateStr(eDate)));
            nameValuePair.add(new BasicNameValuePair("id",uid));
            nameValuePair.add(new BasicNameValuePair("rowStart",""+rowStart));
            nameValuePair.add(new BasicNameValuePair("pageSize",""+pageSize));
            UrlEncodedFormEntity entity=new UrlEncodedFormEntity(nameValuePair,HTTP.UTF_8);
            post.setEntity(entity);
            HttpResponse response=httpClient.execute(post);
            if (response.getStatusLine().getStatusCode()== HttpStatus.SC_OK) {
                // parse
                String result = EntityUtils.toString(response.getEntity());
                FileLog.d(KTAG, "result:"+result);
                parseFindByAccountJson(sResponseModel,result);
            }

        } catch (HttpHostConnectException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        }  catch (IOException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }
        return sResponseModel;
    }
    /**
     * Builds one SOrderModel per element of "rows" and appends it to the model's list in array
     * order. The time strings go through getMillisecondStr. When success is true, the code becomes
     * KOPERATIONSUCCESS even if getJsonArray returns null, in which case the list stays empty. A
     * JSONException, from the body or from a non-object row, sets KSERVERERROR and keeps the rows
     * already added.
     */
    private void parseFindByAccountJson(SResponseModel sResponseModel,
                                        String jsonResult) {
        try {
            JSONObject object=new JSONObject(jsonResult);
            boolean isSuccess=getJsonBoolean(object, "success");
            if(isSuccess){
                sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                JSONArray array=getJsonArray(object, "rows");
                if(array!=null){
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj=array.getJSONObject(i);
                        SOrderModel orderModel=new SOrderModel();
                        orderModel.type=getJsonString(obj, "type");
                        orderModel.store=getJsonString(obj, "store");
                        orderModel.storeName=getJsonString(obj, "storeName");
                        orderModel.game=getJsonString(obj, "game");
                        orderModel.gameName=getJsonString(obj, "gameName");
                        orderModel.duration=getJsonString(obj, "duration");
                        orderModel.price=getJsonString(obj, "price");
                        orderModel.cost=getJsonString(obj, "cost");
                        orderModel.status=getJsonString(obj, "status");
                        orderModel.payStatus=getJsonString(obj, "payStatus");
                        orderModel.id1=getJsonString(obj, "id1");
                        orderModel.name1=getJsonString(obj, "name1");
                        orderModel.nickName1=getJsonString(obj, "nickName1");
                        orderModel.photo1=getJsonString(obj, "photo1");
                        orderModel.id2=getJsonString(obj, "id2");
                        orderModel.name2=getJsonString(obj, "name2");
                        orderModel.nickName2=getJsonString(obj, "nickName2");
                        orderModel.photo2=getJsonString(obj, "photo2");
                        orderModel.sTime=PublicDefine.getMillisecondStr(getJsonString(obj, "time"));
                        orderModel.time=PublicDefine.getMillisecondStr(getJsonString(obj, "sTime"));
                        orderModel.reviewed=getJsonString(obj, "reviewed");
                        sResponseModel.list.add(orderModel);
                    }
                }
            }
            // Copied whether or not success was true, so the server's error text reaches the
            // caller; an empty message is ignored.
            String message=getJsonString(object, "message");
            if(PublicDefine.isStringLengthMoreThanZero(message)){
                sResponseModel.message=message;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
        }

    }

}
