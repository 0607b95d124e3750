/*
 * Sends form-encoded POST requests to the server's action endpoints to save and list posts, save
 * and list their reviews, and praise a post. Each result comes back as an SResponseModel. Every
 * network method builds a fresh HttpClient, posts UTF-8 parameters and reads the body only on HTTP
 * 200. It then logs the body and hands it to a parser that fills errorcode, list and message.
 * findDynamic stores the raw body of its first page through DBTools, keyed by account id and
 * action name, and findDynamicCache reads that body back and runs it through the same parser.
 */
package com.zallalor.android.laizhan.manager.dynamicmanager;

import com.zallalor.android.laizhan.manager.basemanager.BaseManager;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.manager.initializedmanager.AccountInfo;
import com.zallalor.android.laizhan.model.DynamicModel;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SDynamicReviewsModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.model.SReviewsModel;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicManager extends BaseManager {
	/**
	 * Tag passed to FileLog.d, so every response body logged here is labelled with the class's
	 * simple name.
	 */
	private final String KTAG = DynamicManager.class.getSimpleName();
	private static DynamicManager instance;

	/**
	 * The method is synchronized so two threads hitting the first call cannot both see null and
	 * build separate objects; after that first call the same object is returned.
	 */
	public static synchronized DynamicManager getInstance() {
		if (instance == null) {
			instance = new DynamicManager();
		}
		return instance;
	}

	/**
	 * 保存动态
	 * */
	public SResponseModel saveDynamic(DynamicModel dynamicModel) {
		// The model is changed only by the parser or the catch blocks, so a non-200 status returns
		// it exactly as constructed.
		SResponseModel sResponseModel = new SResponseModel();
		String url = PublicDefine.KSERVERIP + "Account_saveDynamic.action";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", dynamicModel.serverid));
			params.add(new BasicNameValuePair("content", dynamicModel.content));
			params.add(new BasicNameValuePair("photo1", dynamicModel.photo1));
			params.add(new BasicNameValuePair("photo1w", dynamicModel.photo1w));
			params.add(new BasicNameValuePair("photo1h", dynamicModel.photo1h));
			// UTF-8 encoding keeps non-ASCII content such as Chinese text intact in the form body.
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			httpPost.setEntity(formEntity);

			// Connection attempts give up after 8000 ms; the parameter must be set before execute,
			// which is where it is read.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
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
	 * 查找动态
	 * */
	public SResponseModel findDynamic(String serverid, int rowStart, int pageSize) {
		SResponseModel sResponseModel = new SResponseModel();
		// The list is created before the request, so callers get an empty list rather than null
		// when the request or parsing fails.
		sResponseModel.list = new ArrayList<DynamicModel>();
		String url = PublicDefine.KSERVERIP + "Account_findDynamic.action";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", serverid));
			// Paging values travel as decimal strings, for example rowStart 0 and pageSize 20
			// become "0" and "20".
			params.add(new BasicNameValuePair("rowStart", rowStart + ""));
			params.add(new BasicNameValuePair("pageSize", pageSize + ""));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			httpPost.setEntity(formEntity);

			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());

				// only the first page is cached
				if(rowStart==0) {
					// The raw body is stored before parsing, under the same serverid and action
					// name that findDynamicCache queries. A later page, say rowStart 20, never
					// replaces it, and a body whose success flag is false is stored as well.
					DBTools.saveUICacheWithAccountid(serverid,"Account_findDynamic.action",result);
				}
				FileLog.d(KTAG, "result:" + result);
				parseFindDynamicJson(sResponseModel, result);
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
	 * Returns the cached first page without touching the network. The error code is preset to
	 * KOPERATIONFAILED, so when no cache exists (null) that code is returned with an empty list. A
	 * cached body with success false also keeps that code, because the parser only overwrites it
	 * on success or bad JSON.
	 */
	public SResponseModel findDynamicCache(String serverid) {
		SResponseModel sResponseModel = new SResponseModel();
		sResponseModel.errorcode = ErrorCodeDefine.KOPERATIONFAILED;
		sResponseModel.list = new ArrayList<SAccountModel>();
		String result = DBTools.queryUICacheWithAccountid(serverid,
				"Account_findDynamic.action");
		FileLog.d(KTAG, "result:" + result);
		if (result != null) {
			parseFindDynamicJson(sResponseModel, result);
		}
		return sResponseModel;
	}

	/**
	 * The parser sets KOPERATIONSUCCESS only when "success" is true, then turns each element of
	 * "rows" into a DynamicModel. Server keys are renamed on the way: "reviews" becomes
	 * commentNum, "gratuity" becomes awardNum and "extId" becomes serverid. Malformed JSON sets
	 * KSERVERERROR, but rows already added before the failing element stay in the list.
	 */
	private void parseFindDynamicJson(SResponseModel sResponseModel,
									  String jsonResult) {
		try {
			// 解析成json
			JSONObject jsonObject = new JSONObject(jsonResult);
			boolean success = getJsonBoolean(jsonObject, "success");
			if (success) {
				sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
				JSONArray jsonArray = getJsonArray(jsonObject, "rows");
				// A success response without a "rows" array still counts as success and leaves the
				// list empty.
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject row = jsonArray.getJSONObject(i);
						DynamicModel dynamicModel = new DynamicModel();
						dynamicModel.content = getJsonString(row,
								"content");
						dynamicModel.praise = getJsonString(row,
								"praise");
						dynamicModel.commentNum = getJsonString(row,
								"reviews");
						dynamicModel.awardNum = getJsonString(row,
								"gratuity");
						dynamicModel.photo1 = getJsonString(row,
								"photo1");
						dynamicModel.photo1w = getJsonString(row,
								"photo1w");
						dynamicModel.photo1h = getJsonString(row,
								"photo1h");
						dynamicModel.serverid = getJsonString(row,
								"extId");
						// The server's "time" string is converted by
						// PublicDefine.getMillisecondStr before it is stored on the model.
						dynamicModel.time = PublicDefine
								.getMillisecondStr(getJsonString(
										row, "time"));
						sResponseModel.list.add(dynamicModel);
					}
				}
			}
			// The message is read whether or not success was true, so a server explanation reaches
			// the caller. An empty or missing message leaves the model's message unchanged.
			String message = getJsonString(jsonObject, "message");
			if (PublicDefine.isStringLengthMoreThanZero(message))
				sResponseModel.message = message;

		} catch (JSONException e) {
			e.printStackTrace();
			sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
		}
	}

	/**
	 * 保存动态评论
	 * */
	public SResponseModel saveDynamicReviews(String id, String time,String content) {
		// The review is sent with the post's id and time plus the current user's serverid, which
		// is looked up from AccountInfo at call time, not passed in.
		SResponseModel sResponseModel = new SResponseModel();
		String url = PublicDefine.KSERVERIP + "Account_saveDynamicReviews.action";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			// The caller's time string is converted with PublicDefine.getDateStr before sending;
			// the same conversion is used in findDynamicReviews and praise.
			params.add(new BasicNameValuePair("time", PublicDefine.getDateStr(time)));
			params.add(new BasicNameValuePair("id2",AccountInfo.getInstance().getCurrentUser().serverid));
			params.add(new BasicNameValuePair("content", content));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			httpPost.setEntity(formEntity);

			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// The reply is handled by parseCommonJson from BaseManager, the same parser
			// saveDynamic uses.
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
	 * 查找动态评论
	 * */
	public SResponseModel findDynamicReviews(String serverid,String time, int rowStart, int pageSize){
		SResponseModel sResponseModel = new SResponseModel();
		// As in findDynamic, the list exists before the request so failures still return a
		// non-null, empty list.
		sResponseModel.list = new ArrayList<SReviewsModel>();
		String url = PublicDefine.KSERVERIP + "Account_findDynamicReviews.action";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", serverid));
			params.add(new BasicNameValuePair("time", PublicDefine.getDateStr(time)));
			params.add(new BasicNameValuePair("rowStart", rowStart + ""));
			params.add(new BasicNameValuePair("pageSize", pageSize + ""));

			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			httpPost.setEntity(formEntity);

			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Unlike findDynamic, review pages are never cached, including the first one.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				FileLog.d(KTAG, "result:" + result);
				parseFindDynamicReviewsJson(sResponseModel, result);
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
	 * Each element of "rows" becomes an SDynamicReviewsModel: "id1" maps to serverid, "id2" to
	 * serverid2, and both "time" and "time2" pass through getMillisecondStr. Success, message and
	 * JSON-error handling follow parseFindDynamicJson, except that errorcode is assigned directly
	 * instead of through setErrorcode.
	 */
	private void parseFindDynamicReviewsJson(SResponseModel sResponseModel, String jsonResult){
		try {
			// 解析成json
			JSONObject jsonObject = new JSONObject(jsonResult);
			boolean success = getJsonBoolean(jsonObject, "success");
			if (success) {
				sResponseModel.errorcode = ErrorCodeDefine.KOPERATIONSUCCESS;
				JSONArray jsonArray = getJsonArray(jsonObject, "rows");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject row = jsonArray.getJSONObject(i);
						SDynamicReviewsModel sDynamicReviewsModel = new SDynamicReviewsModel();
						sDynamicReviewsModel.content = getJsonString(row, "content");
						sDynamicReviewsModel.nickName = getJsonString(row, "nickName");
						sDynamicReviewsModel.photo = getJsonString(row, "photo");
						sDynamicReviewsModel.serverid = getJsonString(row,"id1");
						sDynamicReviewsModel.serverid2 = getJsonString(row,"id2");
						sDynamicReviewsModel.time = PublicDefine.getMillisecondStr(getJsonString(row, "time"));
						sDynamicReviewsModel.time2 = PublicDefine.getMillisecondStr(getJsonString(row, "time2"));
						sResponseModel.list.add(sDynamicReviewsModel);
					}
				}
			}
			String message = getJsonString(jsonObject, "message");
			if (PublicDefine.isStringLengthMoreThanZero(message))
				sResponseModel.message = message;

		} catch (JSONException e) {
			e.printStackTrace();
			sResponseModel.errorcode = ErrorCodeDefine.KSERVERERROR;
		}
	}

	/**
	 * 点赞
	 * */
	public SResponseModel praise(String serverid, String time,String mobileNo){
		// mobileNo is sent under the key "userID". The reply goes to parsePraiseJson from
		// BaseManager rather than parseCommonJson, while connection and I/O failures map to the
		// same codes as the other requests.
		SResponseModel sResponseModel = new SResponseModel();
		String url = PublicDefine.KSERVERIP + "Account_praise.action";
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", serverid));
			params.add(new BasicNameValuePair("time", PublicDefine.getDateStr(time)));
			params.add(new BasicNameValuePair("userID", mobileNo));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			httpPost.setEntity(formEntity);

			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				FileLog.d(KTAG, "result:" + result);
				parsePraiseJson(sResponseModel, result);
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
