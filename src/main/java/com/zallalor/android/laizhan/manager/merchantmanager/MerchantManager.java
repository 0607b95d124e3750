/*
 * Wraps three merchant red-packet server actions as HTTP POST calls that run on the caller's
 * thread. Each call builds a UTF-8 url-encoded form, posts it to PublicDefine.KSERVERIP plus an
 * action name, and fills a fresh SResponseModel. Only a status-200 body is parsed.
 * getRedPacketSequence and findAppUserRedRecord pass it to private parsers that turn JSON into
 * SRedDetailModel entries in the model's list, while backRedRecord relies on the inherited
 * parseCommonJson. The sequence call takes its request fields from the AccountInfo and
 * UpdateLocationManager singletons rather than from arguments.
 */
package com.zallalor.android.laizhan.manager.merchantmanager;

import com.zallalor.android.laizhan.manager.basemanager.BaseManager;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.manager.updatelocationmanager.UpdateLocationManager;
import com.zallalor.android.laizhan.model.SRedDetailModel;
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

public class MerchantManager extends BaseManager {
	/**
	 * Tag passed to FileLog when the raw server reply is logged.
	 */
	private final String KTAG=MerchantManager.class.getSimpleName();	
	private static MerchantManager instance;	
	/**
	 * Lazily creates the single shared instance; synchronized so two threads calling it for the
	 * first time at once cannot each construct one.
	 */
	public static synchronized MerchantManager getInstance() {
		if (instance == null) {
		   instance = new MerchantManager();
		}
		return instance;
	}
	
	/**
	* 获取红包信息
	 */
		public SResponseModel getRedPacketSequence(){
			// The list is attached before any request, so callers get a non-null, empty list on
			// every failure path, including the missing-location case.
			SResponseModel sResponseModel=new SResponseModel();
			List<SRedDetailModel> listSReviewsModel=new ArrayList<>();
			sResponseModel.list=listSReviewsModel;
			String url=PublicDefine.KSERVERIP + "Merchant_getRedPacketSequence.action";
			try {
				HttpClient httpClient=new DefaultHttpClient();
				HttpPost post=new HttpPost(url);
				List<NameValuePair> pair=new ArrayList<>();
				pair.add(new BasicNameValuePair("id", AccountInfo.getInstance().getCurrentUser().serverid));
		
	
				// A latitude and longitude that are both exactly 0 are treated as having no
				// location fix. The request is never sent, and the model returns KLATLNGERROR with
				// a message saying the location could not be obtained. A real fix at exactly 0,0
				// also ends up here.
				if(UpdateLocationManager.getInstance().latitude==0 && UpdateLocationManager.getInstance().longitude==0){
					sResponseModel.setErrorcode(ErrorCodeDefine.KLATLNGERROR);
					sResponseModel.message = "无法获取您的位置";
				}else{
					// Coordinates are sent as decimal text through string concatenation, so a
					// latitude of 31.2 is sent as "31.2".
					pair.add(new BasicNameValuePair("lat",""+UpdateLocationManager.getInstance().latitude));
					pair.add(new BasicNameValuePair("lng",""+UpdateLocationManager.getInstance().longitude));
					UrlEncodedFormEntity params = new UrlEncodedFormEntity(pair, HTTP.UTF_8);  
					post.setEntity(params);  
					HttpResponse response = httpClient.execute(post);
					// Any status other than 200 skips parsing, so errorcode keeps whatever a new
					// SResponseModel starts with.
					if (response.getStatusLine().getStatusCode()== HttpStatus.SC_OK) {
						// parse
						String result = EntityUtils.toString(response.getEntity());
						FileLog.d(KTAG, "result:"+result);
						parseGetRedPacketSequenceJson(sResponseModel,result);				
					} 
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
	 * Reads one red packet from the top-level fields of the reply, not from an array. When success
	 * is true, the code becomes KOPERATIONSUCCESS and the time fields are converted through
	 * getMillisecondStr. The entry is added only when redId is non-empty, so a successful reply
	 * without a packet yields success with an empty list.
	 */
	private void parseGetRedPacketSequenceJson(
			SResponseModel sResponseModel, String jsonResult) {
		try {
			JSONObject jobj=new JSONObject(jsonResult);
			if(getJsonBoolean(jobj, "success")){
				sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS); 
				SRedDetailModel redDetail=new SRedDetailModel();
				redDetail.merchantId=getJsonString(jobj, "merchantId");
				redDetail.redId=getJsonString(jobj, "redId");
				redDetail.serialNumber=getJsonString(jobj, "serialNumber");
				redDetail.name=getJsonString(jobj, "name");
				redDetail.slogan=getJsonString(jobj, "slogan");
				redDetail.content=getJsonString(jobj, "content");
				redDetail.time=PublicDefine.getMillisecondStr(getJsonString(jobj, "time"));
				redDetail.sTime=PublicDefine.getMillisecondStr(getJsonString(jobj, "sTime"));
				redDetail.eTime=PublicDefine.getMillisecondStr(getJsonString(jobj, "eTime"));
				redDetail.photo=getJsonString(jobj, "photo");
				if( PublicDefine.isStringLengthMoreThanZero(redDetail.redId)){
					sResponseModel.list.add(redDetail);
				}
				
			}
			// The message is copied whether or not success was true, so server error text reaches
			// the caller; an empty message leaves the model's earlier message in place.
			String message=getJsonString(jobj, "message");
			if(PublicDefine.isStringLengthMoreThanZero(message)){
				sResponseModel.message=message;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);	
		}
		
	}
	
	/**
	 * Posts the user's server id, red id and serial number, and lets parseCommonJson interpret a
	 * 200 reply. It uses the same status and exception mapping as getRedPacketSequence. No list is
	 * attached, so list stays as SResponseModel initialises it.
	 */
	public SResponseModel backRedRecord(String serverid,String redId,String serialNumber){
		SResponseModel sResponseModel=new SResponseModel();
		String url=PublicDefine.KSERVERIP + "Merchant_backRedRecord.action";
		try {
			HttpClient httpClient=new DefaultHttpClient();
			HttpPost post=new HttpPost(url);
			List<NameValuePair> pair=new ArrayList<>();
			pair.add(new BasicNameValuePair("id", serverid));
			pair.add(new BasicNameValuePair("redId", redId));
			pair.add(new BasicNameValuePair("serialNumber", serialNumber));
			UrlEncodedFormEntity params = new UrlEncodedFormEntity(pair, HTTP.UTF_8);  
			post.setEntity(params);  
			HttpResponse response = httpClient.execute(post);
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
	* 获取用户红包
	 */
	public SResponseModel findAppUserRedRecord(String serverid){
		SResponseModel sResponseModel=new SResponseModel();
		List<SRedDetailModel> listSReviewsModel=new ArrayList<>();
		sResponseModel.list=listSReviewsModel;
		String url=PublicDefine.KSERVERIP + "Merchant_findAppUserRedRecord.action";
		try {
			HttpClient httpClient=new DefaultHttpClient();
			HttpPost post=new HttpPost(url);
			List<NameValuePair> pair=new ArrayList<>();
			pair.add(new BasicNameValuePair("id", serverid));
			UrlEncodedFormEntity params = new UrlEncodedFormEntity(pair, HTTP.UTF_8);  
			post.setEntity(params);  
			HttpResponse response = httpClient.execute(post);
			if (response.getStatusLine().getStatusCode()== HttpStatus.SC_OK) {
				// parse
				String result = EntityUtils.toString(response.getEntity());
				FileLog.d(KTAG, "result:"+result);
				parseFindAppUserRedRecordJson(sResponseModel,result);				
			} 
		
		} catch (IOException e) {
			e.printStackTrace();
		}  
		return sResponseModel;
	}
	
	/**
	 * Turns each element of the "rows" array into an SRedDetailModel. Unlike the sequence parser,
	 * it adds every row without checking redId. If getJsonArray returns null, the list stays empty
	 * while the code still reports KOPERATIONSUCCESS.
	 */
	private void parseFindAppUserRedRecordJson(
			SResponseModel sResponseModel, String jsonResult) {
		try {
			JSONObject jobj=new JSONObject(jsonResult);
			if(getJsonBoolean(jobj, "success")){
				sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS); 
				JSONArray rows=getJsonArray(jobj, "rows");
				if(rows!=null) {
					for (int i = 0; i < rows.length(); i++) {
						// getJSONObject throws JSONException when an element is not an object.
						// That ends the loop, keeps the rows already added, and sets KSERVERERROR.
						JSONObject row=rows.getJSONObject(i);
						SRedDetailModel redDetail=new SRedDetailModel();
						redDetail.merchantId=getJsonString(row, "merchantId");
						redDetail.redId=getJsonString(row, "redId");
						redDetail.serialNumber=getJsonString(row, "serialNumber");
						redDetail.name=getJsonString(row, "name");
						redDetail.slogan=getJsonString(row, "slogan");
						redDetail.content=getJsonString(row, "content");
						redDetail.status=getJsonString(row, "status");
						redDetail.time=PublicDefine.getMillisecondStr(getJsonString(row, "getTime"));
						redDetail.sTime=PublicDefine.getMillisecondStr(getJsonString(row, "sTime"));
						redDetail.eTime=PublicDefine.getMillisecondStr(getJsonString(row, "eTime"));
						redDetail.photo=getJsonString(row, "photo");
						redDetail.getTime=PublicDefine.getMillisecondStr(getJsonString(row, "time"));
						sResponseModel.list.add(redDetail);
					}
				}			
			}
			// Copied regardless of success, as in the sequence parser.
			String message=getJsonString(jobj, "message");
			if(PublicDefine.isStringLengthMoreThanZero(message)){
				sResponseModel.message=message;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);	
		}
		
	}
	
	
}
