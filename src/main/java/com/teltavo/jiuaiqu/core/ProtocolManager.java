/*
 * Sends POST requests to a set of server endpoints and routes each parsed reply to a UI Handler
 * registered under a callback key. Each request method builds a Bundle that names a command
 * (requestCmd) and a callback key, then passes the URL, parameters and that Bundle to httpSend.
 * The HTTP callback wraps the reply text with the Bundle and runs a ResponseHandleTask. The task
 * parses the JSON in the background by command into nested Bundles, then on the main thread looks
 * up the Handler in callbackPool and sends it a Message whose obj holds extraData and resultData.
 * A screen must register its Handler under the matching key before the reply is delivered, or the
 * reply is dropped.
 */
package com.teltavo.jiuaiqu.core;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolManager {
	
	/**
	 * Created lazily by getInstance. The constructor is public, so a manager built directly has
	 * its own callback pool, separate from the shared instance.
	 */
	private static ProtocolManager instance = null;
	
	/**
	 * One xUtils client is reused for every request this manager sends.
	 */
	private HttpUtils mHttpUtils;
	/**
	 * Maps a callback key to the Handler that receives replies. Keys are Constants.CALLBACK_*
	 * values, or, for destination lists, such a value with a list number appended. The inner task
	 * reads this map in onPostExecute on the main thread.
	 */
	private HashMap<String, Handler> callbackPool;
	
	/**
	 * The first call creates the instance and every later call returns that same object, so all
	 * callers share one callback pool.
	 */
	public static ProtocolManager getInstance() {
		if (instance == null) {
        	instance = new ProtocolManager();
        }
        return instance;
	}
	
	public ProtocolManager(){
		mHttpUtils = new HttpUtils();
		callbackPool = new HashMap<String, Handler>();
	}
	
	/**
	 * Keeps the first Handler stored for a key and ignores later calls with the same key. A screen
	 * that replaces its Handler must call removeCallback first, or replies keep going to the old
	 * one.
	 */
	public void registerCallback(String key, Handler handler){
		if(!callbackPool.containsKey(key)) {
			callbackPool.put(key, handler);
		}
	}
	
	/**
	 * Once a key is removed, replies for it are still parsed but dropped in onPostExecute, because
	 * no Handler is found.
	 */
	public void removeCallback(String key) {
		callbackPool.remove(key);
	}
	
	/**
	 * Every request goes out as POST, with params null for endpoints that take no arguments.
	 * extraData must hold requestCmd and callback. It travels unchanged to the task and back to
	 * the Handler, so the receiver can tell which command a reply belongs to.
	 */
	public void httpSend(String url, RequestParams params, final Bundle extraData) {
		mHttpUtils.send(HttpRequest.HttpMethod.POST, 
			    url,
			    params,
			    new RequestCallBack<String>() {
			        @Override
			        public void onStart() {
			        	// Logging only; no state changes in onStart or onLoading.
			        	System.out.println("http onStart");
			        }
	
			        @Override
			        public void onLoading(long total, long current, boolean isUploading) {
			        	System.out.println("http onLoading");
			        }
	
			        @Override
			        public void onSuccess(ResponseInfo<String> responseInfo) {
			        	System.out.println("http onSuccess " + responseInfo.result);
			        	// A new task is created for each reply, because an AsyncTask instance can
			        	// be executed only once. Its onPostExecute later runs on the main thread.
			        	ResponseHandleTask responseHandleTask = new ResponseHandleTask();
			        	Bundle responsePackage = new Bundle();
			        	// The raw JSON text goes under resultData, the key that doInBackground
			        	// reads back.
			        	responsePackage.putString("resultData", responseInfo.result);
			        	responsePackage.putBundle("extraData", extraData);
			        	responseHandleTask.execute(responsePackage);
			        }
	
			        @Override
			        public void onFailure(HttpException error, String msg) {
			        	System.out.println("http error " + msg);
			        	// No resultData is put here, so doInBackground passes null to parseJSON.
			        	// isException then stays true and the Handler receives the failure bundle
			        	// with state false.
			        	Bundle responsePackage = new Bundle();
			        	responsePackage.putBundle("extraData", extraData);
			        	new ResponseHandleTask().execute(responsePackage);
			        }
			});
	}
	
	/**
	 * Takes no parameters. The reply shares the home callback key with getNewsRecommend, so the
	 * home Handler must check extraData's requestCmd to tell the two apart.
	 */
	public void getNewsMainCarousel() {
		String url = "http://server.example/phone/news_main_carousel.json";
		Bundle extraData = new Bundle();
		extraData.putString("requestCmd", Constants.CMD_GET_NEWS_MAIN_CAROUSEL);
		extraData.putString("callback", Constants.CALLBACK_HOME);
		
		httpSend(url, null, extraData);
	}
	
	/**
	 * page and pageSize are strings such as "1" and "10", sent as pageNumber and pageSize.
	 */
	public void getNewsRecommend(String page, String pageSize) {
		String url = "http://server.example/phone/newsrecommend.json";
		Bundle extraData = new Bundle();
		extraData.putString("requestCmd", Constants.CMD_GET_NEWS_RECOMMEND);
		extraData.putString("callback", Constants.CALLBACK_HOME);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNumber", page);
		params.addQueryStringParameter("pageSize", pageSize);
		
		httpSend(url, params, extraData);
	}
	
	/**
	 * Shares the destination callback key with getDestinationRecommend; the requestCmd in
	 * extraData tells the replies apart.
	 */
	public void getDestinationArea() {
		String url = "http://server.example/phone/destinationArea.json";
		Bundle extraData = new Bundle();
		extraData.putString("requestCmd", Constants.CMD_GET_DESTINATION_AREA);
		extraData.putString("callback", Constants.CALLBACK_DESTINATION);
		
		httpSend(url, null, extraData);
	}
	
	/**
	 * Sends no parameters; the reply is parsed into rows that hold only thumb, title and id.
	 */
	public void getDestinationRecommend() {
		String url = "http://server.example/phone/destinationRecommend.json";
		Bundle extraData = new Bundle();
		extraData.putString("requestCmd", Constants.CMD_GET_DESTINATION_RECOMMEND);
		extraData.putString("callback", Constants.CALLBACK_DESTINATION);
		
		httpSend(url, null, extraData);
	}
	
	/**
	 * code selects the area to list, with paging as in the other list requests.
	 */
	public void getDestinationList(String code, int listNumber, String page, String pageSize) {
		String url = "http://server.example/phone/destinationListByArea.json";
		Bundle extraData = new Bundle();
		extraData.putString("requestCmd", Constants.CMD_GET_DESTINATION_LIST);
		// The key is built by string concatenation, so listNumber 2 gives
		// CALLBACK_DESTINATION_LIST followed by "2". Each list must register its own Handler under
		// that composite key to receive its page.
		extraData.putString("callback", Constants.CALLBACK_DESTINATION_LIST + listNumber);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNumber", page);
		params.addQueryStringParameter("pageSize", pageSize);
		params.addQueryStringParameter("code", code);

		httpSend(url, params, extraData);
	}
	
	/**
	 * The reply is parsed under CMD_GET_NEWS_DETAIL and goes to the news detail callback, which
	 * also receives favorite, comment and comment-list replies.
	 */
	public void getNewsDetail(String id) {
		String url = "http://server.example/phone/news_info_load.json";
		Bundle extraData = new Bundle();
		extraData.putString("requestCmd", Constants.CMD_GET_NEWS_DETAIL);
		extraData.putString("callback", Constants.CALLBACK_NEWS_DETAIL);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", id);
		
		httpSend(url, params, extraData);
	}
	
	/**
	 * category is sent as newsType. The reply uses the CMD_GET_NEWS parsing, with categories and
	 * images nested in each row.
	 */
	public void getRecommendColumn(String category, String page, String pageSize) {
		String url = "http://server.example/phone/news.json";
		Bundle extraData = new Bundle();
		extraData.putString("requestCmd", Constants.CMD_GET_NEWS);
		extraData.putString("callback", Constants.CALLBACK_RECOMMEND_COLUMN);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("newsType", category);
		params.addQueryStringParameter("pageNumber", page);
		params.addQueryStringParameter("pageSize", pageSize);
		
		httpSend(url, params, extraData);
	}
	
	/**
	 * The login name is added as a query-string parameter and the password as a body parameter.
	 * With xUtils the name therefore goes in the URL and the password in the POST body.
	 */
	public void userLogin(String userName, String password) {
		String url = "http://server.example/phone/userWebServiceLogin.json";
		Bundle extraData = new Bundle();
		extraData.putString("requestCmd", Constants.CMD_USER_LOGIN);
		extraData.putString("callback", Constants.CALLBACK_USER_LOGIN);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userLoginName", userName);
		params.addBodyParameter("userLoginPassword", password);
		
		httpSend(url, params, extraData);
	}
	
	/**
	 * Shares the register callback key with userRegister. The Handler must check requestCmd to
	 * tell a code-sent reply from a registration reply.
	 */
	public void sendValidateCode(String phoneNum) {
		String url = "http://server.example/phone/sendValidateCode.json";
		Bundle extraData = new Bundle();
		extraData.putString("requestCmd", Constants.CMD_SEND_VALIDATE_CODE);
		extraData.putString("callback", Constants.CALLBACK_USER_REGISTER);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userRegisterPhone", phoneNum);
		
		httpSend(url, params, extraData);
	}
	
	/**
	 * Like userLogin, the password goes in the body and the other fields go in the query string,
	 * including the code sent to the phone earlier by sendValidateCode.
	 */
	public void userRegister(String userName, String email, String password, String validateCode) {
		String url = "http://server.example/phone/userWebServiceRegister.json";
		Bundle extraData = new Bundle();
		extraData.putString("requestCmd", Constants.CMD_USER_REGISTER);
		extraData.putString("callback", Constants.CALLBACK_USER_REGISTER);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userLoginName", userName);
		params.addQueryStringParameter("userRegisterEmail", email);
		params.addQueryStringParameter("validateCode", validateCode);
		params.addBodyParameter("userLoginPassword", password);
		
		httpSend(url, params, extraData);
	}
	
	/**
	 * The type goes under the all-lowercase key infotype. The reply carries only state, message
	 * and data, not rows.
	 */
	public void favorite(String infoId, String infoType, String userId) {
		String url = "http://server.example/phone/user_collection_save.json";
		Bundle extraData = new Bundle();
		extraData.putString("requestCmd", Constants.CMD_FAVORITE);
		extraData.putString("callback", Constants.CALLBACK_NEWS_DETAIL);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("infoId", infoId);
		params.addQueryStringParameter("infotype", infoType);
		params.addQueryStringParameter("userId", userId);
		
		httpSend(url, params, extraData);
	}
	
	/**
	 * name is sent only when it is non-null and non-empty. The page size goes under the
	 * all-lowercase key pagesize, unlike the pageSize key used by the other list requests.
	 */
	public void getUserFavorite(String name, String pageNumber, String pageSize, String infoType, String userId) {
		String url = "http://server.example/phone/my_user_collection_load.json";
		Bundle extraData = new Bundle();
		extraData.putString("requestCmd", Constants.CMD_GET_USER_FAVORITE);
		extraData.putString("callback", Constants.CALLBACK_USER_FAVORITE);
		
		RequestParams params = new RequestParams();
		if(name != null && name.length() > 0) {
			params.addQueryStringParameter("name", name);
		}
		params.addQueryStringParameter("pageNumber", pageNumber);
		params.addQueryStringParameter("pagesize", pageSize);
		params.addQueryStringParameter("infotype", infoType);
		params.addQueryStringParameter("userId", userId);
		
		httpSend(url, params, extraData);
	}
	
	/**
	 * The comment text goes as a query-string parameter. The reply goes to the news detail
	 * callback and is parsed into state, message and data.
	 */
	public void comment(String infoId, String content, String userId) {
		String url = "http://server.example/phone/news_comment_save.json";
		Bundle extraData = new Bundle();
		extraData.putString("requestCmd", Constants.CMD_COMMENT);
		extraData.putString("callback", Constants.CALLBACK_NEWS_DETAIL);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("infoId", infoId);
		params.addQueryStringParameter("content", content);
		params.addQueryStringParameter("userId", userId);
		
		httpSend(url, params, extraData);
	}
	
	/**
	 * Loads one page of comments for the item infoId. The rows carry the commenter's name and head
	 * image.
	 */
	public void getCommentList(String pageNumber, String pageSize, String infoId) {
		String url = "http://server.example/phone/news_comment_list_load.json";
		Bundle extraData = new Bundle();
		extraData.putString("requestCmd", Constants.CMD_GET_COMMENT_LIST);
		extraData.putString("callback", Constants.CALLBACK_NEWS_DETAIL);
		
		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("pageNumber", pageNumber);
		params.addQueryStringParameter("pageSize", pageSize);
		params.addQueryStringParameter("infoId", infoId);
		
		httpSend(url, params, extraData);
	}
	
	/**
	 * Loads one page of the user's own comments. Each row also carries a nested info object with
	 * the commented item's id, title and lastModifyTime.
	 */
	public void getUserCommentsList(String pageNumber, String pageSize, String userId) {
		String url = "http://server.example/phone/my_news_comment_list_load.json";
		Bundle extraData = new Bundle();
		extraData.putString("requestCmd", Constants.CMD_GET_USER_COMMENTS_LIST);
		extraData.putString("callback", Constants.CALLBACK_USER_COMMENTS);
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pageNumber", pageNumber);
		params.addQueryStringParameter("pageSize", pageSize);
		params.addQueryStringParameter("userId", userId);
		
		httpSend(url, params, extraData);
	}
	
	/**
	 * Receives the Bundle built in httpSend. doInBackground fills the fields below and
	 * onPostExecute delivers them; AsyncTask runs onPostExecute on the main thread after
	 * doInBackground has finished, so the fields are fully written by then.
	 */
	public class ResponseHandleTask extends AsyncTask<Bundle, Void, String> {
		
		/**
		 * extraData and requestCmd come from the request. responseResult is what the Handler
		 * finally receives.
		 */
		private Bundle extraData;
		private Bundle responseResult;
		private String requestCmd;
		// Stays true when no reply came back, as parseJSON clears it only for a reply.
		private boolean isException = true;
		
		@Override
		protected String doInBackground(Bundle... params) {
			// When the package carries no extraData, nothing is parsed and responseResult stays
			// unset.
			extraData = params[0].getBundle("extraData");
			if(extraData != null) {
				requestCmd = extraData.getString("requestCmd");
				String resultData = params[0].getString("resultData");
				responseResult = new Bundle();
				// parseJSON receives null resultData when onFailure built the package, and then
				// leaves isException true.
				parseJSON(requestCmd, resultData);
			}
			// The return value is unused; results travel in the fields instead.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The Handler is looked up at delivery time, so one registered after the request was
			// sent but before the reply is parsed still receives it. Without a Handler, the parsed
			// result is discarded.
			Handler handler = callbackPool.get(extraData.getString("callback"));
			if(handler != null){
				// Covers both a missing reply and a JSONException in any parse case. Each case
				// writes responseResult only at the end of its try block, so after an exception
				// the bundle is still empty and gets the failure pair here.
				if(isException){
					Bundle failure = new Bundle();
					failure.putBoolean("state", false);
					// A fixed failure message is shown in place of the server's message.
					failure.putString("message", "请求失败");
					responseResult.putBundle("extraData", extraData);
					responseResult.putBundle("resultData", failure);
				}
				// The Handler reads msg.obj as a Bundle with keys extraData, holding the request's
				// command and callback, and resultData, holding the parsed reply.
				Message msg = new Message();
				msg.obj = responseResult;
				handler.sendMessage(msg);
			}
		}
		
		/**
		 * Case labels must be compile-time String constants from Constants. A null requestCmd
		 * would make the switch throw a NullPointerException, so every request must set one. An
		 * unknown command reaches default with isException already false, so the Handler gets an
		 * empty Bundle.
		 */
		private void parseJSON(String requestCmd, String resultData) {
			if (resultData != null) {
				// Cleared before parsing; each catch block sets it back so the failure path in
				// onPostExecute runs.
				isException = false;
				switch (requestCmd) {
				// Every listed key must exist in every row: getString and getInt throw
				// JSONException for a missing key, and one bad row fails the whole reply.
				case Constants.CMD_GET_NEWS_MAIN_CAROUSEL:
					try {
						JSONObject infoJson = new JSONObject(resultData);
						Bundle infoParsed = new Bundle();
						// total, state and message form the header shared by every list reply;
						// rows holds the items.
						infoParsed.putInt("total", infoJson.getInt("total"));
						infoParsed.putBoolean("state", infoJson.getBoolean("state"));
						infoParsed.putString("message", infoJson.getString("message"));
						JSONArray arrayJson = infoJson.getJSONArray("rows");
						ArrayList<Bundle> list = new ArrayList<Bundle>();
						for (int i = 0; i < arrayJson.length(); i++) {
							JSONObject subInfoJson = arrayJson.getJSONObject(i);
							Bundle subInfoParsed = new Bundle();
							subInfoParsed.putString("createTimeString",	subInfoJson.getString("createTimeString"));
							subInfoParsed.putString("resource",	subInfoJson.getString("resource"));
							subInfoParsed.putString("thumb", subInfoJson.getString("thumb"));
							subInfoParsed.putString("exadd", subInfoJson.getString("exadd"));
							subInfoParsed.putString("createTimeStringYYYYMMdd", subInfoJson.getString("createTimeStringYYYYMMdd"));
							subInfoParsed.putString("priority", subInfoJson.getString("priority"));
							subInfoParsed.putString("title",	subInfoJson.getString("title"));
							subInfoParsed.putString("editDescribe",	subInfoJson.getString("editDescribe"));
							subInfoParsed.putString("infoTypString", subInfoJson.getString("infoTypString"));
							subInfoParsed.putString("url", subInfoJson.getString("url"));
							subInfoParsed.putString("keyWord", subInfoJson.getString("keyWord"));
							// Only urlStart and infoType are read as ints. getString turns a
							// numeric value into its text, so a numeric id of 42 is stored as
							// "42".
							subInfoParsed.putInt("urlStart", subInfoJson.getInt("urlStart"));
							subInfoParsed.putInt("infoType", subInfoJson.getInt("infoType"));
							subInfoParsed.putString("createTime", subInfoJson.getString("createTime"));
							subInfoParsed.putString("lastModifyTimeStringYYYYMMdd", subInfoJson.getString("lastModifyTimeStringYYYYMMdd"));
							subInfoParsed.putString("lastModifyTime",	subInfoJson.getString("lastModifyTime"));
							subInfoParsed.putString("lastModifyTimeString", subInfoJson.getString("lastModifyTimeString"));
							subInfoParsed.putString("describe", subInfoJson.getString("describe"));
							subInfoParsed.putString("id", subInfoJson.getString("id"));
							list.add(subInfoParsed);
						}
						// The receiver reads the list back with getParcelableArrayList("rows"),
						// each element being one row Bundle.
						infoParsed.putParcelableArrayList("rows", list);
						responseResult.putBundle("extraData", extraData);
						responseResult.putBundle("resultData", infoParsed);
					} catch (JSONException e) {
						e.printStackTrace();
						isException = true;
					}
					break;
				// Each recommended row nests two lists: categorys, which keeps only each
				// category's name, and images, with the full image fields.
				case Constants.CMD_GET_NEWS_RECOMMEND:
					try {
						JSONObject infoJson = new JSONObject(resultData);
						Bundle infoParsed = new Bundle();
						infoParsed.putInt("total", infoJson.getInt("total"));
						infoParsed.putBoolean("state", infoJson.getBoolean("state"));
						infoParsed.putString("message", infoJson.getString("message"));
						JSONArray arrayJson = infoJson.getJSONArray("rows");
						ArrayList<Bundle> list = new ArrayList<Bundle>();
						for (int i = 0; i < arrayJson.length(); i++) {
							JSONObject subInfoJson = arrayJson.getJSONObject(i);
							Bundle subInfoParsed = new Bundle();
							// The key categorys is used exactly as the server sends it and is
							// stored under the same spelling.
							JSONArray arrayCategories = subInfoJson.getJSONArray("categorys");
							ArrayList<Bundle> categoriesList = new ArrayList<Bundle>();
							for (int j = 0; j < arrayCategories.length(); j++) {
								JSONObject categoryJson = arrayCategories
										.getJSONObject(j);
								Bundle categoryParsed = new Bundle();
								categoryParsed.putString("name", categoryJson.getString("name"));
								categoriesList.add(categoryParsed);
							}
							// Stored even when empty, so the receiver always finds the categorys
							// list.
							subInfoParsed.putParcelableArrayList("categorys", categoriesList);
							JSONArray arrayImages = subInfoJson.getJSONArray("images");
							ArrayList<Bundle> imagesList = new ArrayList<Bundle>();
							for (int j = 0; j < arrayImages.length(); j++) {
								JSONObject imageJson = arrayImages.getJSONObject(j);
								Bundle imageParsed = new Bundle();
								imageParsed.putString("createTimeString", imageJson.getString("createTimeString"));
								imageParsed.putString("code", imageJson.getString("code"));
								// clickrate and priority are read as ints, so a non-numeric value
								// in either fails the whole reply.
								imageParsed.putInt("clickrate",	imageJson.getInt("clickrate"));
								imageParsed.putString("resource",	imageJson.getString("resource"));
								imageParsed.putString("thumb", imageJson.getString("thumb"));
								imageParsed.putString("createTimeStringYYYYMMdd", imageJson.getString("createTimeStringYYYYMMdd"));
								imageParsed.putInt("priority", imageJson.getInt("priority"));
								imageParsed.putString("title",	imageJson.getString("title"));
								imageParsed.putString("editDescribe",imageJson.getString("editDescribe"));
								imageParsed.putString("keyWord", imageJson.getString("keyWord"));
								imageParsed.putString("tags", imageJson.getString("tags"));
								imageParsed.putString("subTitle", imageJson.getString("subTitle"));
								imageParsed.putString("createTime",	imageJson.getString("createTime"));
								imageParsed.putString("lastModifyTimeStringYYYYMMdd",imageJson.getString("lastModifyTimeStringYYYYMMdd"));
								imageParsed.putString("lastModifyTime",	imageJson.getString("lastModifyTime"));
								imageParsed.putString("lastModifyTimeString",imageJson.getString("lastModifyTimeString"));
								imageParsed.putString("describe", imageJson.getString("describe"));
								imageParsed.putString("id", imageJson.getString("id"));
								imagesList.add(imageParsed);
							}
							subInfoParsed.putParcelableArrayList("images", imagesList);
							subInfoParsed.putString("modifyTime", subInfoJson.getString("modifyTime"));
							subInfoParsed.putString("subTitle",	subInfoJson.getString("subTitle"));
							subInfoParsed.putInt("common", subInfoJson.getInt("common"));
							subInfoParsed.putString("thumb", subInfoJson.getString("thumb"));
							subInfoParsed.putInt("clickrate", subInfoJson.getInt("clickrate"));
							subInfoParsed.putString("placeCity", subInfoJson.getString("placeCity"));
							subInfoParsed.putString("id", subInfoJson.getString("id"));
							subInfoParsed.putString("title", subInfoJson.getString("title"));
							list.add(subInfoParsed);
						}
						infoParsed.putParcelableArrayList("rows", list);
						responseResult.putBundle("extraData", extraData);
						responseResult.putBundle("resultData", infoParsed);
					} catch (JSONException e) {
						e.printStackTrace();
						isException = true;
					}
					break;
				// Each area row carries a child list of sub-areas with the same name, id and
				// customMark fields.
				case Constants.CMD_GET_DESTINATION_AREA:
					try {
						JSONObject infoJson = new JSONObject(resultData);
						Bundle infoParsed = new Bundle();
						infoParsed.putInt("total", infoJson.getInt("total"));
						infoParsed.putBoolean("state", infoJson.getBoolean("state"));
						infoParsed.putString("message", infoJson.getString("message"));
						JSONArray arrayJson = infoJson.getJSONArray("rows");
						ArrayList<Bundle> list = new ArrayList<Bundle>();
						for (int i = 0; i < arrayJson.length(); i++) {
							JSONObject subInfoJson = arrayJson.getJSONObject(i);
							Bundle subInfoParsed = new Bundle();
							String name = subInfoJson.getString("name");
							// Exactly one area name is swapped for a shorter display label before
							// it is stored; all other names pass through unchanged. Child names
							// are never changed.
							if(name.equals("西双版纳")){
								name = "版纳";
							}
							subInfoParsed.putString("name", name);
							subInfoParsed.putString("id", subInfoJson.getString("id"));
							subInfoParsed.putString("customMark", subInfoJson.getString("customMark"));
							JSONArray childrenJson = subInfoJson.getJSONArray("child");
							ArrayList<Bundle> childrenList = new ArrayList<Bundle>();
							for (int j = 0; j < childrenJson.length(); j++) {
								JSONObject childJson = childrenJson.getJSONObject(j);
								Bundle childParsed = new Bundle();
								childParsed.putString("name", childJson.getString("name"));
								childParsed.putString("id", childJson.getString("id"));
								childParsed.putString("customMark", childJson.getString("customMark"));
								childrenList.add(childParsed);
							}
							subInfoParsed.putParcelableArrayList("child", childrenList);
							list.add(subInfoParsed);
						}
						infoParsed.putParcelableArrayList("rows", list);
						responseResult.putBundle("extraData", extraData);
						responseResult.putBundle("resultData", infoParsed);
					} catch (JSONException e) {
						e.printStackTrace();
						isException = true;
					}
					break;
				// Recommended destinations keep only thumb, title and id per row.
				case Constants.CMD_GET_DESTINATION_RECOMMEND:
					try {
						JSONObject infoJson = new JSONObject(resultData);
						Bundle infoParsed = new Bundle();
						infoParsed.putInt("total", infoJson.getInt("total"));
						infoParsed.putBoolean("state", infoJson.getBoolean("state"));
						infoParsed.putString("message", infoJson.getString("message"));
						JSONArray arrayJson = infoJson.getJSONArray("rows");
						ArrayList<Bundle> list = new ArrayList<Bundle>();
						for (int i = 0; i < arrayJson.length(); i++) {
							JSONObject subInfoJson = arrayJson.getJSONObject(i);
							Bundle subInfoParsed = new Bundle();
							subInfoParsed.putString("thumb", subInfoJson.getString("thumb"));
							subInfoParsed.putString("title", subInfoJson.getString("title"));
							subInfoParsed.putString("id", subInfoJson.getString("id"));
							list.add(subInfoParsed);
						}
						infoParsed.putParcelableArrayList("rows", list);
						responseResult.putBundle("extraData", extraData);
						responseResult.putBundle("resultData", infoParsed);
					} catch (JSONException e) {
						e.printStackTrace();
						isException = true;
					}
					break;
				// stick is read as an int alongside the text fields of each destination.
				case Constants.CMD_GET_DESTINATION_LIST:
					try {
						JSONObject infoJson = new JSONObject(resultData);
						Bundle infoParsed = new Bundle();
						infoParsed.putInt("total", infoJson.getInt("total"));
						infoParsed.putBoolean("state", infoJson.getBoolean("state"));
						infoParsed.putString("message", infoJson.getString("message"));
						JSONArray arrayJson = infoJson.getJSONArray("rows");
						ArrayList<Bundle> list = new ArrayList<Bundle>();
						for (int i = 0; i < arrayJson.length(); i++) {
							JSONObject subInfoJson = arrayJson.getJSONObject(i);
							Bundle subInfoParsed = new Bundle();
							subInfoParsed.putString("thumb",subInfoJson.getString("thumb"));
							subInfoParsed.putString("title",subInfoJson.getString("title"));
							subInfoParsed.putString("id", subInfoJson.getString("id"));
							subInfoParsed.putString("subTitle",subInfoJson.getString("subTitle"));
							subInfoParsed.putInt("stick", subInfoJson.getInt("stick"));
							list.add(subInfoParsed);
						}
						infoParsed.putParcelableArrayList("rows", list);
						responseResult.putBundle("extraData", extraData);
						responseResult.putBundle("resultData", infoParsed);
					} catch (JSONException e) {
						e.printStackTrace();
						isException = true;
					}
					break;
				// The detail reply still arrives as a rows list; the receiver normally takes its
				// first element.
				case Constants.CMD_GET_NEWS_DETAIL:
					try {
						JSONObject infoJson = new JSONObject(resultData);
						Bundle infoParsed = new Bundle();
						infoParsed.putInt("total", infoJson.getInt("total"));
						infoParsed.putBoolean("state", infoJson.getBoolean("state"));
						infoParsed.putString("message", infoJson.getString("message"));
						JSONArray arrayJson = infoJson.getJSONArray("rows");
						ArrayList<Bundle> list = new ArrayList<Bundle>();
						for (int i = 0; i < arrayJson.length(); i++) {
							JSONObject subInfoJson = arrayJson.getJSONObject(i);
							Bundle subInfoParsed = new Bundle();
							subInfoParsed.putString("content", subInfoJson.getString("content"));
							subInfoParsed.putString("title",	subInfoJson.getString("title"));
							subInfoParsed.putString("id", subInfoJson.getString("id"));
							subInfoParsed.putString("modifyTime",subInfoJson.getString("modifyTime"));
							// clickrate and common are read with getString here, so a numeric 12
							// is stored as the string "12". The CMD_GET_NEWS case stores the same
							// keys as ints, so receivers must use getString here and getInt there.
							subInfoParsed.putString("clickrate",subInfoJson.getString("clickrate"));
							subInfoParsed.putString("common",subInfoJson.getString("common"));
							list.add(subInfoParsed);
						}
						infoParsed.putParcelableArrayList("rows", list);
						responseResult.putBundle("extraData", extraData);
						responseResult.putBundle("resultData", infoParsed);
					} catch (JSONException e) {
						e.printStackTrace();
						isException = true;
					}
					break;
				// Same image layout as the recommend case, with clickrate and common kept as ints.
				case Constants.CMD_GET_NEWS:
					try {
						JSONObject infoJson = new JSONObject(resultData);
						Bundle infoParsed = new Bundle();
						infoParsed.putInt("total", infoJson.getInt("total"));
						infoParsed.putBoolean("state", infoJson.getBoolean("state"));
						infoParsed.putString("message", infoJson.getString("message"));
						JSONArray arrayJson = infoJson.getJSONArray("rows");
						ArrayList<Bundle> list = new ArrayList<Bundle>();
						for (int i = 0; i < arrayJson.length(); i++) {
							JSONObject subInfoJson = arrayJson.getJSONObject(i);
							Bundle subInfoParsed = new Bundle();
							subInfoParsed.putString("id", subInfoJson.getString("id"));
							subInfoParsed.putString("subTitle",	subInfoJson.getString("subTitle"));
							subInfoParsed.putString("title", subInfoJson.getString("title"));
							JSONArray arrayCategories = subInfoJson.getJSONArray("categorys");
							ArrayList<Bundle> categoriesList = new ArrayList<Bundle>();
							for (int j = 0; j < arrayCategories.length(); j++) {
								JSONObject categoryJson = arrayCategories
										.getJSONObject(j);
								Bundle categoryParsed = new Bundle();
								categoryParsed.putString("name", categoryJson.getString("name"));
								categoriesList.add(categoryParsed);
							}
							subInfoParsed.putParcelableArrayList("categorys", categoriesList);
							// These are read with getInt, so string values that are not numbers
							// fail the whole reply.
							subInfoParsed.putInt("common", subInfoJson.getInt("common"));
							subInfoParsed.putInt("clickrate", subInfoJson.getInt("clickrate"));
							JSONArray arrayImages = subInfoJson.getJSONArray("images");
							ArrayList<Bundle> imagesList = new ArrayList<Bundle>();
							for (int j = 0; j < arrayImages.length(); j++) {
								JSONObject imageJson = arrayImages.getJSONObject(j);
								Bundle imageParsed = new Bundle();
								imageParsed.putString("createTimeString", imageJson.getString("createTimeString"));
								imageParsed.putString("code", imageJson.getString("code"));
								imageParsed.putInt("clickrate",	imageJson.getInt("clickrate"));
								imageParsed.putString("resource",	imageJson.getString("resource"));
								imageParsed.putString("thumb", imageJson.getString("thumb"));
								imageParsed.putString("createTimeStringYYYYMMdd", imageJson.getString("createTimeStringYYYYMMdd"));
								imageParsed.putInt("priority", imageJson.getInt("priority"));
								imageParsed.putString("title",	imageJson.getString("title"));
								imageParsed.putString("editDescribe",imageJson.getString("editDescribe"));
								imageParsed.putString("keyWord", imageJson.getString("keyWord"));
								imageParsed.putString("tags", imageJson.getString("tags"));
								imageParsed.putString("subTitle", imageJson.getString("subTitle"));
								imageParsed.putString("createTime",	imageJson.getString("createTime"));
								imageParsed.putString("lastModifyTimeStringYYYYMMdd",imageJson.getString("lastModifyTimeStringYYYYMMdd"));
								imageParsed.putString("lastModifyTime",	imageJson.getString("lastModifyTime"));
								imageParsed.putString("lastModifyTimeString",imageJson.getString("lastModifyTimeString"));
								imageParsed.putString("describe", imageJson.getString("describe"));
								imageParsed.putString("id", imageJson.getString("id"));
								imagesList.add(imageParsed);
							}
							subInfoParsed.putParcelableArrayList("images", imagesList);
							subInfoParsed.putString("placeCity", subInfoJson.getString("placeCity"));
							subInfoParsed.putString("modifyTime", subInfoJson.getString("modifyTime"));
							subInfoParsed.putString("thumb", subInfoJson.getString("thumb"));
							list.add(subInfoParsed);
						}
						infoParsed.putParcelableArrayList("rows", list);
						responseResult.putBundle("extraData", extraData);
						responseResult.putBundle("resultData", infoParsed);
					} catch (JSONException e) {
						e.printStackTrace();
						isException = true;
					}
					break;
				// Parsing is delegated to Utils.parseUserInfoJson, with no JSONException handling
				// in this method, and isException stays false. rawData keeps the original reply
				// text next to the parsed fields for the receiver.
				case Constants.CMD_USER_LOGIN:
					Bundle loginInfoParsed = Utils.parseUserInfoJson(resultData);
					loginInfoParsed.putString("rawData", resultData);
					responseResult.putBundle("extraData", extraData);
					responseResult.putBundle("resultData", loginInfoParsed);
					break;
				// Replies of this shape carry no total or rows, just state, message and data, with
				// data read as text.
				case Constants.CMD_SEND_VALIDATE_CODE:
					try {
						JSONObject infoJson = new JSONObject(resultData);
						Bundle infoParsed = new Bundle();
						infoParsed.putBoolean("state", infoJson.getBoolean("state"));
						infoParsed.putString("message", infoJson.getString("message"));
						infoParsed.putString("data", infoJson.getString("data"));
						responseResult.putBundle("extraData", extraData);
						responseResult.putBundle("resultData", infoParsed);
					} catch (JSONException e) {
						e.printStackTrace();
						isException = true;
					}
					break;
				// Handled like login: parsed by Utils.parseUserInfoJson, with the raw text kept
				// under rawData.
				case Constants.CMD_USER_REGISTER:
					Bundle registerInfoParsed = Utils.parseUserInfoJson(resultData);
					registerInfoParsed.putString("rawData", resultData);
					responseResult.putBundle("extraData", extraData);
					responseResult.putBundle("resultData", registerInfoParsed);
					break;
				// Same state, message and data shape as the send-code reply.
				case Constants.CMD_FAVORITE:
					try {
						JSONObject infoJson = new JSONObject(resultData);
						Bundle infoParsed = new Bundle();
						infoParsed.putBoolean("state", infoJson.getBoolean("state"));
						infoParsed.putString("message", infoJson.getString("message"));
						infoParsed.putString("data", infoJson.getString("data"));
						responseResult.putBundle("extraData", extraData);
						responseResult.putBundle("resultData", infoParsed);
					} catch (JSONException e) {
						e.printStackTrace();
						isException = true;
					}
					break;
				// Each favorite row carries the keys infoType and infotype, both of which must be
				// present, plus a nested info object.
				case Constants.CMD_GET_USER_FAVORITE:
					try {
						JSONObject infoJson = new JSONObject(resultData);
						Bundle infoParsed = new Bundle();
						infoParsed.putInt("total", infoJson.getInt("total"));
						infoParsed.putBoolean("state", infoJson.getBoolean("state"));
						infoParsed.putString("message", infoJson.getString("message"));
						JSONArray arrayJson = infoJson.getJSONArray("rows");
						ArrayList<Bundle> list = new ArrayList<Bundle>();
						for (int i = 0; i < arrayJson.length(); i++) {
							JSONObject subInfoJson = arrayJson.getJSONObject(i);
							Bundle subInfoParsed = new Bundle();
							subInfoParsed.putString("id", subInfoJson.getString("id"));
							subInfoParsed.putString("infoType", subInfoJson.getString("infoType"));
							// Both spellings are stored separately, under the same names as in the
							// reply.
							subInfoParsed.putString("infotype", subInfoJson.getString("infotype"));
							// info is read as text and parsed again. This works whether the server
							// sends an object or JSON text, because getString on a nested object
							// returns that object's JSON text.
							JSONObject subObjectInfoJson = new JSONObject(subInfoJson.getString("info"));
							Bundle objectInfoParsed = new Bundle();
							objectInfoParsed.putString("id", subObjectInfoJson.getString("id"));
							objectInfoParsed.putString("title", subObjectInfoJson.getString("title"));
							objectInfoParsed.putString("lastModifyTime", subObjectInfoJson.getString("lastModifyTime"));
							subInfoParsed.putBundle("info", objectInfoParsed);
							list.add(subInfoParsed);
						}
						infoParsed.putParcelableArrayList("rows", list);
						responseResult.putBundle("extraData", extraData);
						responseResult.putBundle("resultData", infoParsed);
					} catch (JSONException e) {
						e.printStackTrace();
						isException = true;
					}
					break;
				// The comment-save reply is reduced to state, message and data.
				case Constants.CMD_COMMENT:
					try {
						JSONObject infoJson = new JSONObject(resultData);
						Bundle infoParsed = new Bundle();
						infoParsed.putBoolean("state", infoJson.getBoolean("state"));
						infoParsed.putString("message", infoJson.getString("message"));
						infoParsed.putString("data", infoJson.getString("data"));
						responseResult.putBundle("extraData", extraData);
						responseResult.putBundle("resultData", infoParsed);
					} catch (JSONException e) {
						e.printStackTrace();
						isException = true;
					}
					break;
				// Comment rows keep id, content, createTime, userName and userHeadImage, all as
				// strings.
				case Constants.CMD_GET_COMMENT_LIST:
					try {
						JSONObject infoJson = new JSONObject(resultData);
						Bundle infoParsed = new Bundle();
						infoParsed.putInt("total", infoJson.getInt("total"));
						infoParsed.putBoolean("state", infoJson.getBoolean("state"));
						infoParsed.putString("message", infoJson.getString("message"));
						JSONArray arrayJson = infoJson.getJSONArray("rows");
						ArrayList<Bundle> list = new ArrayList<Bundle>();
						for (int i = 0; i < arrayJson.length(); i++) {
							JSONObject subInfoJson = arrayJson.getJSONObject(i);
							Bundle subInfoParsed = new Bundle();
							subInfoParsed.putString("id", subInfoJson.getString("id"));
							subInfoParsed.putString("content", subInfoJson.getString("content"));
							subInfoParsed.putString("createTime", subInfoJson.getString("createTime"));
							subInfoParsed.putString("userName", subInfoJson.getString("userName"));
							subInfoParsed.putString("userHeadImage", subInfoJson.getString("userHeadImage"));
							list.add(subInfoParsed);
						}
						infoParsed.putParcelableArrayList("rows", list);
						responseResult.putBundle("extraData", extraData);
						responseResult.putBundle("resultData", infoParsed);
					} catch (JSONException e) {
						e.printStackTrace();
						isException = true;
					}
					break;
					
				// Like the comment list, plus infoType and the nested info object of the commented
				// item, parsed the same way as in the favorites case.
				case Constants.CMD_GET_USER_COMMENTS_LIST:
					try {
						JSONObject infoJson = new JSONObject(resultData);
						Bundle infoParsed = new Bundle();
						infoParsed.putInt("total", infoJson.getInt("total"));
						infoParsed.putBoolean("state", infoJson.getBoolean("state"));
						infoParsed.putString("message", infoJson.getString("message"));
						JSONArray arrayJson = infoJson.getJSONArray("rows");
						ArrayList<Bundle> list = new ArrayList<Bundle>();
						for (int i = 0; i < arrayJson.length(); i++) {
							JSONObject subInfoJson = arrayJson.getJSONObject(i);
							Bundle subInfoParsed = new Bundle();
							subInfoParsed.putString("id", subInfoJson.getString("id"));
							subInfoParsed.putString("content", subInfoJson.getString("content"));
							subInfoParsed.putString("createTime", subInfoJson.getString("createTime"));
							subInfoParsed.putString("infoType", subInfoJson.getString("infoType"));
							subInfoParsed.putString("userName", subInfoJson.getString("userName"));
							subInfoParsed.putString("userHeadImage", subInfoJson.getString("userHeadImage"));
							// An info value that is not JSON text or an object throws
							// JSONException here and fails the whole page.
							JSONObject subObjectInfoJson = new JSONObject(subInfoJson.getString("info"));
							Bundle objectInfoParsed = new Bundle();
							objectInfoParsed.putString("id", subObjectInfoJson.getString("id"));
							objectInfoParsed.putString("title", subObjectInfoJson.getString("title"));
							objectInfoParsed.putString("lastModifyTime", subObjectInfoJson.getString("lastModifyTime"));
							subInfoParsed.putBundle("info", objectInfoParsed);
							list.add(subInfoParsed);
						}
						infoParsed.putParcelableArrayList("rows", list);
						responseResult.putBundle("extraData", extraData);
						responseResult.putBundle("resultData", infoParsed);
					} catch (JSONException e) {
						e.printStackTrace();
						isException = true;
					}
					break;
				// Unknown commands produce no resultData; see the note on parseJSON above.
				default:
					break;
				}
			}
		}
	}
	
}
