/*
 * Fetches reference data (stores, games, prices, cities, app version, welcome image and inform
 * types) from server actions and turns the JSON replies into SResponseModel results. Each public
 * find method creates a model with a starting error code and posts a UTF-8 form to
 * PublicDefine.KSERVERIP plus an action name. On HTTP 200 it logs the body and passes it to a
 * private parser that sets the success code, fills the model's list and, for stores, games, prices
 * and unfiltered cities, writes rows through DBTools. The welcome image flow also keeps state
 * outside the object: the last downloaded URL in the "WELCOME" shared preferences and the image
 * file on external storage. Every call does blocking network I/O and returns only after the reply
 * has been parsed.
 */
package com.zallalor.android.laizhan.manager.commonmanager;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zallalor.android.laizhan.MyApplication;
import com.zallalor.android.laizhan.manager.basemanager.BaseManager;
import com.zallalor.android.laizhan.manager.dbtools.DBTools;
import com.zallalor.android.laizhan.model.SAppVerModel;
import com.zallalor.android.laizhan.model.SCityModel;
import com.zallalor.android.laizhan.model.SGames;
import com.zallalor.android.laizhan.model.SInformTypeModel;
import com.zallalor.android.laizhan.model.SPriceModel;
import com.zallalor.android.laizhan.model.SResponseModel;
import com.zallalor.android.laizhan.model.SStoreModel;
import com.zallalor.android.laizhan.publicdefine.ErrorCodeDefine;
import com.zallalor.android.laizhan.publicdefine.FileLog;
import com.zallalor.android.laizhan.publicdefine.PublicDefine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

/**
 * Stateless apart from the log tag, so one shared instance serves all callers; each request builds
 * its own HttpClient.
 */
public class CommonManager extends BaseManager{

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static CommonManager instance=null;
	/**
	 * Log tag passed to FileLog.d when response bodies are logged.
	 */
	private final String KTAG=CommonManager.class.getSimpleName();
	
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized CommonManager getInstance() {
		if (instance == null) {
			instance = new CommonManager();
		}
		return instance;
	}
	
	
	 /**根据分页获得门店列表，并保存到数据库
	 * @return
	 */
	public SResponseModel findStoreByStart(String matchId, String cityCode,
			int rowStart, int pageSize) {
		// KOPERATIONFAILED stays unless the parser sees success=true. A non-200 status or an
		// IOException returns this empty, failed model, because this method's catch does not
		// change the code.
		SResponseModel sResponseModel = new SResponseModel();
		sResponseModel.errorcode = ErrorCodeDefine.KOPERATIONFAILED;
		sResponseModel.list = new ArrayList<SStoreModel>();
		// Full endpoint is the shared server base plus the action name. All the find methods build
		// their URL the same way.
		String url = PublicDefine.KSERVERIP + "General_findStoreByStart.action";
		try {
			HttpClient httpclient= new DefaultHttpClient();  
			HttpPost httppost= new HttpPost(url);  
			List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
			// Paging values are sent as decimal strings. For example, rowStart 20 and pageSize 10
			// become rowStart=20&pageSize=10 in the form body, followed by matchId and cityCode.
			nameValuePairs.add(new BasicNameValuePair("rowStart", rowStart+""));
			nameValuePairs.add(new BasicNameValuePair("pageSize", pageSize+""));
			nameValuePairs.add(new BasicNameValuePair("matchId", matchId));
			nameValuePairs.add(new BasicNameValuePair("cityCode", cityCode));
			//把参数添加到 请求中
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8);
			httppost.setEntity(formEntity);
			//设置 请求的超时
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			//得到服务端的回应
			HttpResponse httpResponse=httpclient.execute( httppost);  
			//判断服务端回应的 状态码，如果是200 表示 客户端的 请求 服务端已经接收，并正确返回了 结果
			if(httpResponse.getStatusLine().getStatusCode()==200){  
				//取出回应字符串
				String result= EntityUtils.toString(httpResponse.getEntity());
				FileLog.d(KTAG, "result:"+result);
				// The parser fills the same model object, so the caller sees both its list and its
				// error code.
				parseFindStoreByStartJson(sResponseModel, result);
			}  
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return sResponseModel;
	}
	
	/**
	 * Only a top-level success=true sets KOPERATIONSUCCESS. If "rows" is absent, the list stays
	 * empty and DBTools is not called. A JSONException thrown partway through keeps the rows
	 * already added and saved but switches the code to KSERVERERROR. For example, three rows where
	 * the third is not an object give two stores and KSERVERERROR.
	 */
	private void parseFindStoreByStartJson(SResponseModel sResponseModel,String jsonResult) {
		try {
			JSONObject json = new JSONObject(jsonResult);
			// success=false leaves KOPERATIONFAILED and an empty list, and skips the database.
			if (getJsonBoolean(json, "success")) { 
				sResponseModel.errorcode = ErrorCodeDefine.KOPERATIONSUCCESS;
				JSONArray jsonArray = getJsonArray(json, "rows");
				if (jsonArray != null) {
					//先移除数据库的数据
					DBTools.deleteAllSStoreModel();
					// DBTools.deleteAllSStoreModel runs once before this loop, so the stored rows
					// after the call come only from this reply, not from earlier pages.
					for (int index = 0; index < jsonArray.length(); ++index) {
						JSONObject jsonChild = jsonArray.getJSONObject(index);
						SStoreModel store = new SStoreModel();
						store.id = getJsonString(jsonChild, "id");
						store.parentId = getJsonString(jsonChild, "parentId");
						store.name = getJsonString(jsonChild, "name");
						store.address = getJsonString(jsonChild, "address");
						store.wallet = getJsonString(jsonChild, "wallet");
						store.account = getJsonString(jsonChild, "account");
						store.city = getJsonString(jsonChild, "city");

						// Each store goes into the returned list first and is then saved, one save
						// call per row.
						sResponseModel.list.add(store);
						//保存到数据库中
						DBTools.saveStores(store);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sResponseModel.errorcode = ErrorCodeDefine.KSERVERERROR;
		}
	}
	
	
	 /**根据分页获得游戏列表，并保存到数据库
	 * @return
	 */
	public SResponseModel findGamesByStart(int rowStart,
			int pageSize) {
		// Follows the same flow as findStoreByStart but sends only the paging values, with no
		// match or city filter.
		SResponseModel sResponseModel = new SResponseModel();
		sResponseModel.errorcode = ErrorCodeDefine.KOPERATIONFAILED;
		sResponseModel.list = new ArrayList<SGames>();
		String url = PublicDefine.KSERVERIP + "General_findGamesByStart.action";
		try {
			HttpClient httpclient= new DefaultHttpClient();  
			HttpPost httppost= new HttpPost(url);  
			List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("rowStart", rowStart+""));
			nameValuePairs.add(new BasicNameValuePair("pageSize", pageSize+""));
			//把参数添加到 请求中
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8);
			httppost.setEntity(formEntity);
			//设置 请求的超时
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			//得到服务端的回应
			HttpResponse httpResponse=httpclient.execute( httppost);  
			//判断服务端回应的 状态码，如果是200 表示 客户端的 请求 服务端已经接收，并正确返回了 结果
			if(httpResponse.getStatusLine().getStatusCode()==200){  
				//取出回应字符串
				String result= EntityUtils.toString(httpResponse.getEntity());
				FileLog.d(KTAG, "result:"+result);
				// A non-200 reply skips parsing, leaving KOPERATIONFAILED and an empty list.
				parseFindGamesByStartJson(sResponseModel, result);
			}  
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return sResponseModel;
	}
	
	/**
	 * Same rules as the store parser: the success flag gates everything, DBTools.deleteAllGames
	 * runs once before the loop, and a JSONException turns the code into KSERVERERROR after
	 * keeping any rows already handled.
	 */
	private void parseFindGamesByStartJson(SResponseModel sResponseModel,String jsonResult) {
		try {
			JSONObject json = new JSONObject(jsonResult);
			if (getJsonBoolean(json, "success")) { 
				sResponseModel.errorcode = ErrorCodeDefine.KOPERATIONSUCCESS;
				JSONArray jsonArray = getJsonArray(json, "rows");
				if (jsonArray != null) {
					//先移除数据库的数据
					DBTools.deleteAllGames();
					for (int index = 0; index < jsonArray.length(); ++index) {
						JSONObject jsonChild = jsonArray.getJSONObject(index);
						SGames game = new SGames();
						// Only gameId and name are read from each row.
						game.gameId = getJsonString(jsonChild, "gameId");
						game.name = getJsonString(jsonChild, "name");
						sResponseModel.list.add(game);
						//保存到数据库中
						DBTools.saveGames(game);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sResponseModel.errorcode = ErrorCodeDefine.KSERVERERROR;
		}
	}
	
	/**获得价格列表，并保存到数据库（参数不会发送到服务端）
	* @return
	*/
	public SResponseModel findPriceByStart(int rowStart, int pageSize,
			int type) {
		SResponseModel sResponseModel = new SResponseModel();
		sResponseModel.errorcode = ErrorCodeDefine.KOPERATIONFAILED;
		sResponseModel.list = new ArrayList<SPriceModel>();
		String url = PublicDefine.KSERVERIP + "General_findPriceByStart.action";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			// Left empty, so the posted form body has no fields and the server receives no paging
			// or type value.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// 把参数添加到 请求中
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
					nameValuePairs, HTTP.UTF_8);
			httppost.setEntity(formEntity);
			// 设置 请求的超时
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			// 得到服务端的回应
			HttpResponse httpResponse = httpclient.execute(httppost);
			// 判断服务端回应的 状态码，如果是200 表示 客户端的
			// 请求 服务端已经接收，并正确返回了 结果
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取出回应字符串
				String result = EntityUtils
						.toString(httpResponse.getEntity());
				FileLog.d(KTAG, "result:" + result);
				// Parsing happens only for HTTP 200; other statuses return KOPERATIONFAILED with
				// an empty list.
				parseFindPriceByStartJson(sResponseModel, result);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sResponseModel;
	}

	/**
	 * The success flag gates the result, and DBTools.deleteAllPrice runs once before the rows are
	 * stored. Unlike the store and game parsers, each price is saved before it is added to the
	 * list.
	 */
	private void parseFindPriceByStartJson(SResponseModel sResponseModel, String jsonResult) {
		try {
			JSONObject json = new JSONObject(jsonResult);
			if (getJsonBoolean(json, "success")) {
				sResponseModel.errorcode = ErrorCodeDefine.KOPERATIONSUCCESS;
				JSONArray jsonArray = getJsonArray(json, "rows");
				if (jsonArray != null) {
					// 先移除数据库的数据
					DBTools.deleteAllPrice();
					for (int index = 0; index < jsonArray.length(); ++index) {
						JSONObject jsonChild = jsonArray.getJSONObject(index);
						SPriceModel price = new SPriceModel();
						// id, type and price are all kept as strings, exactly as getJsonString
						// returns them.
						price.id = getJsonString(jsonChild, "id");
						price.type = getJsonString(jsonChild, "type");
						price.price = getJsonString(jsonChild, "price");
						//先插入数据库
						DBTools.savePriceMode(price);
						sResponseModel.list.add(price);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sResponseModel.errorcode = ErrorCodeDefine.KSERVERERROR;
		}
	}
	
	 /**根据分页获得城市列表
	 * @return
	 */
	public SResponseModel findCityByStart(String matchId,
			int rowStart, int pageSize) {
		// Same request shape as findStoreByStart, without cityCode.
		SResponseModel sResponseModel = new SResponseModel();
		sResponseModel.errorcode = ErrorCodeDefine.KOPERATIONFAILED;
		sResponseModel.list = new ArrayList<SCityModel>();
		String url = PublicDefine.KSERVERIP + "General_findCityByStart.action";
		try {
			HttpClient httpclient= new DefaultHttpClient();  
			HttpPost httppost= new HttpPost(url);  
			List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("rowStart", rowStart+""));
			nameValuePairs.add(new BasicNameValuePair("pageSize", pageSize+""));
			// matchId is sent to the server and also passed to the parser, where it decides
			// whether the database is touched.
			nameValuePairs.add(new BasicNameValuePair("matchId", matchId));
			//把参数添加到 请求中
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8);
			httppost.setEntity(formEntity);
			//设置 请求的超时
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			//得到服务端的回应
			HttpResponse httpResponse=httpclient.execute( httppost);  
			//判断服务端回应的 状态码，如果是200 表示 客户端的 请求 服务端已经接收，并正确返回了 结果
			if(httpResponse.getStatusLine().getStatusCode()==200){  
				//取出回应字符串
				String result= EntityUtils.toString(httpResponse.getEntity());
				FileLog.d(KTAG, "result:"+result);
				parseFindCityByStartJson(sResponseModel, result,matchId);
			}  
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return sResponseModel;
	}
	
	/**
	 * The database is written only when PublicDefine.isStringLengthMoreThanZero(matchId) is false.
	 * With no filter, the stored cities are cleared and every row is saved. With a filter such as
	 * "5", the rows reach only the returned list, so the stored full list survives.
	 */
	private void parseFindCityByStartJson(SResponseModel sResponseModel,String jsonResult,String matchId) {
		try {
			JSONObject json = new JSONObject(jsonResult);
			if (getJsonBoolean(json, "success")) { 
				sResponseModel.errorcode = ErrorCodeDefine.KOPERATIONSUCCESS;
				JSONArray jsonArray = getJsonArray(json, "rows");
				if (jsonArray != null) {
					//先移除数据库的数据
					if (!PublicDefine.isStringLengthMoreThanZero(matchId)) {
						//如果没有添加筛选，就删除所有
						DBTools.deleteAllCitys();
					}
					for (int index = 0; index < jsonArray.length(); ++index) {
						JSONObject jsonChild = jsonArray.getJSONObject(index);
						SCityModel city = new SCityModel();
						city.code = getJsonString(jsonChild, "code");
						city.name= getJsonString(jsonChild, "name");
						// This test repeats the one above on every row, so clearing and saving
						// follow the same condition and do not get out of step.
						if (!PublicDefine.isStringLengthMoreThanZero(matchId)) {
							//如果没有添加筛选，就保存
							DBTools.saveCity(city);
						}
						// Every row is added to the list whether or not it was saved.
						sResponseModel.list.add(city);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sResponseModel.errorcode = ErrorCodeDefine.KSERVERERROR;
		}
	}
	
	/**
	 * No starting error code is set here, so a non-200 reply returns the model's own default code
	 * with an empty list.
	 */
	public SResponseModel findAppVer() {
		SResponseModel sResponseModel = new SResponseModel();
		sResponseModel.list = new ArrayList<SAppVerModel>();
		String url = PublicDefine.KSERVERIP + "General_findAppVer.action";

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// 把参数添加到 请求中
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
					nameValuePairs, HTTP.UTF_8);
			httppost.setEntity(formEntity);
			// 设置 请求的超时
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			// 得到服务端的回应
			HttpResponse httpResponse = httpclient.execute(httppost);
			// 判断服务端回应的 状态码，如果是200 表示 客户端的
			// 请求 服务端已经接收，并正确返回了 结果
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取出回应字符串
				String result = EntityUtils.toString(httpResponse.getEntity());
				FileLog.d(KTAG, "result:" + result);
				parseFindAppVerJson(sResponseModel, result);
			}
		}
		catch (HttpHostConnectException e) {
			e.printStackTrace();
			sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
		} 
		catch (IOException e) {
			e.printStackTrace();
			sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
		}
		return sResponseModel;
	}
	/**
	 * Version fields are read from the top-level object, not from a "rows" array, so the list
	 * holds at most one SAppVerModel. "time" goes through PublicDefine.getMillisecondStr before it
	 * is stored.
	 */
	private void parseFindAppVerJson(SResponseModel sResponseModel,String jsonResult) {
		try {
			JSONObject jsonChild = new JSONObject(jsonResult);
			if (getJsonBoolean(jsonChild,"success")) { 
				sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
				SAppVerModel appVer = new SAppVerModel();
				appVer.time = PublicDefine.getMillisecondStr(getJsonString(jsonChild, "time"));
				appVer.ver = getJsonString(jsonChild, "ver");
				appVer.path = getJsonString(jsonChild, "path");
				appVer.explain= getJsonString(jsonChild, "explain");
				sResponseModel.list.add(appVer);
			}
			// "message" is read whether or not success was true, and it is copied only when
			// non-empty, so a failed check can still carry the server's text.
			String message = getJsonString(jsonChild, "message");
			if (PublicDefine.isStringLengthMoreThanZero(message)) {
				sResponseModel.message = message;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
		}
	}
	
	/**
	 * Same request and catch pattern as findAppVer. The list is created but the welcome parser
	 * never adds to it; the reply is used only to update the cached image.
	 */
	public SResponseModel findAppWel() {
		SResponseModel sResponseModel = new SResponseModel();
		sResponseModel.list = new ArrayList<SAppVerModel>();
		String url = PublicDefine.KSERVERIP + "General_findWelcome.action";

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// 把参数添加到 请求中
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
					nameValuePairs, HTTP.UTF_8);
			httppost.setEntity(formEntity);
			// 设置 请求的超时
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			// 得到服务端的回应
			HttpResponse httpResponse = httpclient.execute(httppost);
			// 判断服务端回应的 状态码，如果是200 表示 客户端的
			// 请求 服务端已经接收，并正确返回了 结果
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取出回应字符串
				String result = EntityUtils.toString(httpResponse.getEntity());
				FileLog.d(KTAG, "result:" + result);
				parseFindAppWelJson(sResponseModel, result);
			}
		}
        catch (HttpHostConnectException e) {
                e.printStackTrace();
                sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
        }  
        catch (IOException e) {
			e.printStackTrace();
			sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
		}
		return sResponseModel;
	}
	/**
	 * Sets KOPERATIONSUCCESS as soon as the body parses as JSON, without reading any success flag.
	 * A failed image download does not change the code, so the result reports only whether the
	 * reply was readable.
	 */
	private void parseFindAppWelJson(SResponseModel sResponseModel,String jsonResult) {
		try {
			JSONObject jsonChild = new JSONObject(jsonResult);
				sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
				String serverPath = getJsonString(jsonChild, "welcome");
				
				ContextWrapper cw = new ContextWrapper(MyApplication.getInstance().getApplicationContext());
				// Mode 0 is Context.MODE_PRIVATE. The stored WELCOME_PATH is null until the first
				// download succeeds, so the first call always downloads.
				String path = cw.getSharedPreferences("WELCOME", 0).getString("WELCOME_PATH", null);
				// Downloads only when the server URL differs from the stored one. For example,
				// stored "a.png" and server "b.png" trigger a download; if it returns 0, "b.png"
				// is stored, and the next identical reply skips the download.
				if (path==null||!path.equals(serverPath)) {
					int downloadReturn = downloadImage(serverPath);
					//只有在下载成功后才记录到配置文件中
					if (downloadReturn==0) {
						SharedPreferences mySharedPreferences = new ContextWrapper(MyApplication.getInstance().getApplicationContext())
						.getSharedPreferences("WELCOME", 0);
						SharedPreferences.Editor editor = mySharedPreferences.edit();
						editor.putString("WELCOME_PATH", serverPath);
						// commit writes synchronously. Because the path is recorded only after a
						// successful download, a failed download is retried on the next call.
						editor.commit();
					}
				}
			String message = getJsonString(jsonChild, "message");
			if (PublicDefine.isStringLengthMoreThanZero(message)) {
				sResponseModel.message = message;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
		}
	}

	/**
	 * Copies the stream to the file in 1024-byte chunks until read returns -1. FileOutputStream
	 * truncates an existing file first, and the parent directory has to exist already or a
	 * FileNotFoundException is thrown.
	 */
	public static void readAsFile(InputStream inStream, File file)
			throws Exception {
		FileOutputStream outStream = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		// Both streams are closed here when the copy ends, so the caller must not reuse inStream.
		outStream.close();
		inStream.close();
	}

	/**
	 * 根据URL直接下载图片，并保存为SD卡上的本地文件
	 */
	public int downloadImage(String picUrl) {
		try {
			int required=0;
			URL url = new URL(picUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// 6 seconds applies to connecting only; getResponseCode below sends the request and
			// blocks until the status line arrives.
			con.setConnectTimeout(6 * 1000);
			required = con.getResponseCode();
			if (200==required) {
				InputStream inStream = con.getInputStream();
				// The path is always welcome.png under external storage, so each successful
				// download replaces the previous image.
				CommonManager.readAsFile(inStream,new File(Environment.getExternalStorageDirectory() 
						+ "/laizhan/welcome.png"));
				con.disconnect();
			}
			else {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}


	/**
	 * Sends fixed paging values, rowStart 0 and pageSize 100, rather than taking them from the
	 * caller, and writes nothing to the database.
	 */
	public SResponseModel findInformType() {
		SResponseModel sResponseModel = new SResponseModel();
		sResponseModel.errorcode = ErrorCodeDefine.KOPERATIONFAILED;
		sResponseModel.list = new ArrayList<SInformTypeModel>();
		String url = PublicDefine.KSERVERIP + "General_findInformType.action";
		try {
			HttpClient httpclient= new DefaultHttpClient();  
			HttpPost httppost= new HttpPost(url);  
			List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("rowStart", "0"));
			nameValuePairs.add(new BasicNameValuePair("pageSize", "100"));
			//把参数添加到 请求中
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8);
			httppost.setEntity(formEntity);
			//设置 请求的超时
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 8000);
			//得到服务端的回应
			HttpResponse httpResponse=httpclient.execute( httppost);  
			//判断服务端回应的 状态码，如果是200 表示 客户端的 请求 服务端已经接收，并正确返回了 结果
			if(httpResponse.getStatusLine().getStatusCode()==200){  
				//取出回应字符串
				String result= EntityUtils.toString(httpResponse.getEntity());
				FileLog.d(KTAG, "result:"+result);
				parseFindInformTypeJson(sResponseModel, result);
			}  
		}
		catch (HttpHostConnectException e) {
			e.printStackTrace();
			sResponseModel.setErrorcode(ErrorCodeDefine.KNETWORKERROR);
		} 
		catch (IOException e) {
			e.printStackTrace();
			sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
		} 
		return sResponseModel;
	}
	
	/**
	 * Fills the list only when success is true. Like the version parser, it also copies a
	 * non-empty "message" in either case, and a JSONException sets KSERVERERROR.
	 */
	private void parseFindInformTypeJson(SResponseModel sResponseModel,String jsonResult) {
		try {
			JSONObject json = new JSONObject(jsonResult);
			if (getJsonBoolean(json, "success")) { 
				sResponseModel.setErrorcode(ErrorCodeDefine.KOPERATIONSUCCESS);
				JSONArray jsonArray = getJsonArray(json, "rows");
				if (jsonArray != null) {
					for (int index = 0; index < jsonArray.length(); ++index) {
						JSONObject jsonChild = jsonArray.getJSONObject(index);
						SInformTypeModel informType = new SInformTypeModel();
						informType.value = getJsonString(jsonChild, "value");
						informType.name= getJsonString(jsonChild, "name");
						sResponseModel.list.add(informType);
					}
				}
			}
			String message = getJsonString(json, "message");
			if (PublicDefine.isStringLengthMoreThanZero(message)) {
				sResponseModel.message = message;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sResponseModel.setErrorcode(ErrorCodeDefine.KSERVERERROR);
		}
	}
}
