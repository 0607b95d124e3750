/*
 * Sends form-encoded POST requests to the server for four gift actions: giving a gift, listing
 * gifts by type, listing gift-giving records, and listing gift types. Each public method builds a
 * fresh HttpClient and posts UTF-8 parameters with an 8-second connect timeout. On HTTP 200 it
 * hands the body to a parser that fills the SResponseModel it returns: the inherited
 * parseCommonJson for giving, and the private parsers below for the lists. Failures come back as
 * error codes rather than exceptions: a failure to reach the host becomes KNETWORKERROR, and other
 * I/O or JSON errors become KSERVERERROR.
 */
package com.zallalor.android.laizhan.manager.gratuitymanager;

import com.zallalor.android.laizhan.manager.basemanager.BaseManager;
import com.zallalor.android.laizhan.model.SGratuityModel;
import com.zallalor.android.laizhan.model.SGratuityRecordModel;
import com.zallalor.android.laizhan.model.SGratuitypeModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.model.SReviewsModel;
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

public class GratuityManager extends BaseManager
{

	/**
	 * 线程安全的懒汉式单例模式
	 */
	private final String KTAG = GratuityManager.class.getSimpleName();

	private static GratuityManager instance;

	/**
	 * Synchronized on the class, so two threads calling at once cannot both see null and build two
	 * instances.
	 */
	public synchronized static GratuityManager getInstance()
	{
		if (instance == null)
		{
			instance = new GratuityManager();
		}
		return instance;
	}

	/**
	 * 用户赠送礼物
	 * @param id
	 * @param userId
	 * @param gift_id
	 * @param time
	 * @return
	 */
	public SResponseModel gratuity(String id, String userId, String gift_id, String time)
	{
		// errorcode is not set here, so a status other than 200 returns whatever default
		// SResponseModel carries.
		SResponseModel hsResponse = new SResponseModel();
		String url = PublicDefine.KSERVERIP + "Account_gratuity.action";

		try
		{
			// A new client per call means no connections or cookies carry over between requests.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
			listNVP.add(new BasicNameValuePair("id", userId));
			listNVP.add(new BasicNameValuePair("userId", id));
			listNVP.add(new BasicNameValuePair("goodId", gift_id));
			// The caller's time string is converted by PublicDefine.getDateStr, and the server
			// receives that result rather than the raw argument.
			listNVP.add(new BasicNameValuePair("time", PublicDefine.getDateStr(time)));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(listNVP, "UTF-8");
			httpPost.setEntity(formEntity);
			// CONNECTION_TIMEOUT limits only establishing the connection, to 8000 ms, and it must
			// be set before execute to take effect.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// A non-200 status skips parsing entirely and is not mapped to any error code.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String result = EntityUtils.toString(httpResponse.getEntity());
				FileLog.d(KTAG, "result:" + result);
				parseCommonJson(hsResponse, result);
			}
		}
		catch (HttpHostConnectException e)
		{
			// HttpHostConnectException is a subclass of IOException, so its catch must come first
			// or the code will not compile; it is reported as a network error rather than a server
			// error.
			e.printStackTrace();
			hsResponse.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Any other I/O failure, such as an unsupported encoding or a broken body read,
			// becomes KSERVERERROR.
			hsResponse.setErrorcode(ErrorCodeDefine.KSERVERERROR);
		}

		return hsResponse;
	}

	/**
	 * 根据礼物类型获取礼物
	 * @param type
	 * @param rowStart
	 * @param pageSize
	 * @return
	 */
	public SResponseModel findGratuityByStart(String type, int rowStart, int pageSize)
	{
		SResponseModel hsResponse = new SResponseModel();
		List<SReviewsModel> listSReviewsModel = new ArrayList<SReviewsModel>();
		// The list is attached before the request, so callers get a non-null, empty list on every
		// failure path; the parser appends into it.
		hsResponse.list = listSReviewsModel;
		String url = PublicDefine.KSERVERIP + "Account_findGratuityByStart.action";
		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
			listNVP.add(new BasicNameValuePair("type", type));
			// The ints are sent as decimal strings; for example, rowStart 20 and pageSize 10
			// become "20" and "10".
			listNVP.add(new BasicNameValuePair("rowStart", rowStart + ""));
			listNVP.add(new BasicNameValuePair("pageSize", pageSize + ""));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(listNVP, "UTF-8");
			httpPost.setEntity(formEntity);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String result = EntityUtils.toString(httpResponse.getEntity());
				FileLog.d(KTAG, "result:" + result);
				parseFindGratuityByStartJson(hsResponse, result);
			}
		}
		catch (HttpHostConnectException e)
		{
			e.printStackTrace();
			hsResponse.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			hsResponse.setErrorcode(ErrorCodeDefine.KSERVERERROR);
		}

		return hsResponse;
	}

	/**
	 * 解析礼物列表的JSON
	 * 
	 * @param hsResponse
	 * @param jsonResult
	 */
	private void parseFindGratuityByStartJson(SResponseModel hsResponse, String jsonResult)
	{
		try
		{
			JSONObject object = new JSONObject(jsonResult);
			// Rows are read only when success is true; otherwise errorcode is left as it was and
			// the list stays empty.
			if (getJsonBoolean(object, "success"))
			{
				hsResponse.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
				// A missing rows field is treated as an empty page, with the success code already
				// set.
				JSONArray jsonArray = getJsonArray(object, "rows");
				if (jsonArray != null)
				{
					for (int index = 0; index < jsonArray.length(); index++)
					{
						// If an element is not an object, getJSONObject throws JSONException; rows
						// already added stay in the list while errorcode switches to KSERVERERROR.
						JSONObject jsonObject = jsonArray.getJSONObject(index);
						SGratuityModel sGratuityModel = new SGratuityModel();
						// Every field is kept as a string, including price and the photo
						// dimensions.
						sGratuityModel.goodsId = getJsonString(jsonObject, "goodsId");
						sGratuityModel.name = getJsonString(jsonObject, "name");
						sGratuityModel.type = getJsonString(jsonObject, "type");
						sGratuityModel.price = getJsonString(jsonObject, "price");
						sGratuityModel.photo = getJsonString(jsonObject, "photo");
						sGratuityModel.photoh = getJsonString(jsonObject, "photoh");
						sGratuityModel.photow = getJsonString(jsonObject, "photow");
						sGratuityModel.typeName = getJsonString(jsonObject, "typeName");
						hsResponse.list.add(sGratuityModel);
					}
				}
			}

			// The message is copied whether or not success was true, but an empty or missing one
			// leaves any existing message untouched.
			String message = getJsonString(object, "message");
			if (PublicDefine.isStringLengthMoreThanZero(message))
				hsResponse.message = message;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Malformed JSON, including an empty body, lands here, and the result is reported the
			// same way as an I/O failure.
			hsResponse.setErrorcode(ErrorCodeDefine.KSERVERERROR);
		}
	}

	/**
	 * 获取礼物赠送记录
	 * @param id
	 * @param type
	 * @param rowStart
	 * @param pageSize
	 * @return
	 */
	public SResponseModel findGraRecordByStart(String id, int type, int rowStart, int pageSize)
	{
		SResponseModel hsResponse = new SResponseModel();
		List<SReviewsModel> listSReviewsModel = new ArrayList<SReviewsModel>();
		hsResponse.list = listSReviewsModel;
		String url = PublicDefine.KSERVERIP + "Account_findGraRecordByStart.action";
		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
			listNVP.add(new BasicNameValuePair("id", id));
			// The flow is the same as findGratuityByStart, but id is added and type is sent as an
			// int converted to a string.
			listNVP.add(new BasicNameValuePair("type", type + ""));
			listNVP.add(new BasicNameValuePair("rowStart", rowStart + ""));
			listNVP.add(new BasicNameValuePair("pageSize", pageSize + ""));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(listNVP, "UTF-8");
			httpPost.setEntity(formEntity);
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String result = EntityUtils.toString(httpResponse.getEntity());
				FileLog.d(KTAG, "result:" + result);
				parseFindGraRecordByStartJson(hsResponse, result);
			}
		}
		catch (HttpHostConnectException e)
		{
			e.printStackTrace();
			hsResponse.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			hsResponse.setErrorcode(ErrorCodeDefine.KSERVERERROR);
		}

		return hsResponse;
	}

	/**
	 * 解析赠送记录的JSON
	 * 
	 * @param hsResponse
	 * @param jsonResult
	 */
	private void parseFindGraRecordByStartJson(SResponseModel hsResponse, String jsonResult)
	{
		try
		{
			JSONObject object = new JSONObject(jsonResult);
			// The success, rows and message handling matches parseFindGratuityByStartJson, so a
			// bad element midway also leaves a partial list with KSERVERERROR.
			if (getJsonBoolean(object, "success"))
			{
				hsResponse.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
				JSONArray jsonArray = getJsonArray(object, "rows");
				if (jsonArray != null)
				{
					for (int index = 0; index < jsonArray.length(); index++)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(index);
						SGratuityRecordModel sGratuityRecordModel = new SGratuityRecordModel();
						sGratuityRecordModel.id1 = getJsonString(jsonObject, "id1");
						sGratuityRecordModel.id2 = getJsonString(jsonObject, "id2");
						// time is the only record field transformed before storing, through
						// PublicDefine.getMillisecondStr.
						sGratuityRecordModel.time = PublicDefine.getMillisecondStr(getJsonString(jsonObject, "time"));
						sGratuityRecordModel.count = getJsonString(jsonObject, "count");
						sGratuityRecordModel.goodsId = getJsonString(jsonObject, "goodsId");
						sGratuityRecordModel.goodsName = getJsonString(jsonObject, "goodsName");
						sGratuityRecordModel.nickName = getJsonString(jsonObject, "nickName");
						sGratuityRecordModel.goodsPhoto = getJsonString(jsonObject, "goodsPhoto");
						sGratuityRecordModel.goodsPrice = getJsonString(jsonObject, "goodsPrice");
						hsResponse.list.add(sGratuityRecordModel);
					}
				}
			}

			String message = getJsonString(object, "message");
			if (PublicDefine.isStringLengthMoreThanZero(message))
				hsResponse.message = message;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			hsResponse.setErrorcode(ErrorCodeDefine.KSERVERERROR);
		}
	}

	
	/**
     * 获取礼物类型列表
     * @param rowStart
     * @param pageSize
     * @return
     */
    public SResponseModel findGratuityTypeByStart(int rowStart,int pageSize)
    {
          SResponseModel hsResponse = new SResponseModel();
          // Unlike the other methods, this one presets KOPERATIONFAILED, so a non-200 status or
          // success=false returns a failure code instead of the model's default.
          hsResponse.errorcode = ErrorCodeDefine.KOPERATIONFAILED;
          List<SReviewsModel> listSReviewsModel = new ArrayList<SReviewsModel>();
          hsResponse.list = listSReviewsModel;
          String url = PublicDefine.KSERVERIP + "Account_findGratuityTypeByStart.action";
          try
          {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
                listNVP.add(new BasicNameValuePair("rowStart",rowStart+""));
                listNVP.add(new BasicNameValuePair("pageSize", pageSize+""));
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(listNVP, "UTF-8");
                httpPost.setEntity(formEntity);
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                      String result = EntityUtils.toString(httpResponse.getEntity());
                      FileLog.d(KTAG, "result:"+result);
                      parseFindGratuityTypeByStart(hsResponse, result);
                }
          }
          catch (HttpHostConnectException e)
          {
                e.printStackTrace();
                hsResponse.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
          }
          catch (IOException e)
          {
                e.printStackTrace();
                hsResponse.setErrorcode(ErrorCodeDefine.KSERVERERROR);
          }

          return hsResponse;
    }
    /**
     * It has the same shape as the other list parsers but builds SGratuitypeModel entries holding
     * only itmeId and name.
     */
    private void parseFindGratuityTypeByStart(SResponseModel hsResponse, String jsonResult)
    {
          try
          {
                JSONObject object = new JSONObject(jsonResult);
                if(getJsonBoolean(object, "success"))
                {
                	hsResponse.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
                      JSONArray jsonArray = getJsonArray(object, "rows");
                      if(jsonArray!=null)
                      {
                            for (int index = 0; index < jsonArray.length(); index++)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(index);
								SGratuitypeModel sGratuitypeModel = new SGratuitypeModel();								
								sGratuitypeModel.itmeId = getJsonString(jsonObject,"itmeId");
								sGratuitypeModel.name = getJsonString(jsonObject,"name");
								hsResponse.list.add(sGratuitypeModel);
                            }
                      }
                }
                
                String message = getJsonString(object, "message");
                if(PublicDefine.isStringLengthMoreThanZero(message))
                	hsResponse.message = message;
          }
          catch (JSONException e)
          {
                e.printStackTrace();
                hsResponse.setErrorcode(ErrorCodeDefine.KSERVERERROR);
          }
    }

	
}
