/*
 * Wraps calls to a clinic messaging web API. Each public method packs its arguments and a token
 * into RequestParams and posts them through HttpUtils.post to a fixed endpoint. The JSON reply
 * arrives later inside a JsonHttpResponseHandler and is passed to the caller's CallBack. Only a
 * reply with HTTP status 200 is examined, and a result field in the body chooses onSuccess or
 * onFailure. The Membermsg calls treat "code" equal to 0 as success, while the Doctormsg calls
 * treat "status" equal to 1 as success. A null callback is accepted and just means nobody is
 * notified.
 */
package com.obtenex.android.util;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 请求工具类
 * 
 */
public class RequestMethodUtils {

	/**
	 * Hashes the UTF-8 bytes of the string with MD5 and returns lowercase hex. MD5 gives 16 bytes,
	 * so the result is always 32 characters. The checked exceptions are rethrown as
	 * RuntimeException, because the Java platform must support both MD5 and UTF-8.
	 */
	private static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Integer.toHexString drops leading zeros, so the byte 0x0A alone would give "a".
			// Padding turns it into "0a" and keeps two characters per byte. The mask b & 0xFF maps
			// a negative byte such as -1 to 255, which gives "ff" instead of "ffffffff".
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * 
	 * 病患者记录
	 * 
	 */

	public static void getMsgList(String page, String token,
			final CallBack callback) {
		// Page and token are sent unchanged as strings, so the server alone judges whether they
		// are valid.
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("token", token);
		HttpUtils.post("https://app.clinic.example/api.php?m=Membermsg&a=getMsgList",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Any other status that still reaches onSuccess fires neither callback
						// method, so the caller hears nothing.
						if (statusCode == 200) {
							System.out.println("======" + response.toString());
							// The default of 1 means a reply with no numeric "code" counts as a
							// failure, because only 0 is success.
							switch (response.optInt("code", 1)) {
							// 请求成功
							case 0:
								if (callback != null) {
									callback.onSuccess(response);
								}
								break;
							// 请求失败
							default:
								if (callback != null) {
									callback.onFailure();
								}
								break;
							}
						}
						// This runs after the CallBack, so any handling in the base class comes
						// second.
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	/**
	 * onSuccess receives the whole reply object, so callers read the payload fields themselves.
	 * onFailure carries no detail, so a server rejection and a missing reply look the same to the
	 * caller.
	 */
	public interface CallBack {
		// 成功
		void onSuccess(JSONObject response);

		// 失败
		void onFailure();

	}

	/**
	 * 
	 * 病患者 留言
	 */

	public static void addMessage(String msg_id, String content, String token,
			final CallBack callback) {
		// Follows the same "code" equals 0 rule as getMsgList. No onFailure override is present,
		// so a network error never reaches the callback.
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("msg_id", msg_id);
		params.put("token", token);
		HttpUtils.post(
				"https://app.clinic.example/api.php?m=Membermsg&a=addMessage",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (statusCode == 200) {
							System.out.println("======" + response.toString());
							switch (response.optInt("code", 1)) {
							// 请求成功
							case 0:
								if (callback != null) {
									callback.onSuccess(response);
								}
								break;
							// 请求失败
							default:
								if (callback != null) {
									callback.onFailure();
								}
								break;
							}
						}
						super.onSuccess(statusCode, headers, response);
					}
				});
	}

	/**
	 * 医生留言咨询列表
	 * 
	 * 
	 */
	public static void getDoctorMsgList(String token, int page, int status,
			final CallBack callback) {
		RequestParams params = new RequestParams();
		// The int arguments become strings by concatenation, so page 2 is sent as "2".
		params.put("page", page + "");
		params.put("status", status + "");
		params.put("token", token);
		HttpUtils.post(
				"https://app.clinic.example/dapi.php?m=Doctormsg&a=getMsgList",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (statusCode == 200) {

							Log.e("获取的留言", response.toString());
							System.out.println("======" + response.toString());
							// This endpoint signals success with "status" 1. The default of 0
							// makes a missing or non-numeric status a failure.
							switch (response.optInt("status", 0)) {
							// 请求成功
							case 1:
								if (callback != null) {
									System.out.println("onSuccess");
									callback.onSuccess(response);
								}
								break;
							// 请求失败
							default:
								if (callback != null) {
									System.out.println("onFailure");
									callback.onFailure();
								}
								break;
							}
						}
						super.onSuccess(statusCode, headers, response);
					}

					// Of all the requests here, only this one passes transport or HTTP errors to
					// callback.onFailure. Only the JSONObject overload is overridden, so an error
					// body that is not a JSON object takes the base class path instead.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						if (callback != null) {
							callback.onFailure();
						}
					}

				});
	}

	/**
	 * 
	 * 医生回复 留言
	 * 
	 */
	public static void getDoctorReplyMsg(String member_id, String content,
			String id, String token, final CallBack callback) {
		// Sends member_id, id, content and token together. The same "status" equals 1 rule decides
		// the outcome.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("content", content);
		params.put("id", id);
		params.put("member_id", member_id);
		HttpUtils.post(
				"https://app.clinic.example/api.php?m=Doctormsg&a=replyMsg", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (statusCode == 200) {
							System.out.println("======" + response.toString());
							// A reply with no "status" field counts as failure, because optInt
							// falls back to 0.
							switch (response.optInt("status", 0)) {
							// 请求成功
							case 1:
								if (callback != null) {
									callback.onSuccess(response);
								}
								break;
							// 请求失败
							default:
								if (callback != null) {
									callback.onFailure();
								}
								break;
							}
						}
						super.onSuccess(statusCode, headers, response);
					}

				});
	}

	/*
	 * id 留言id token
	 */
	public static void geDoctortMsgInfo(String id, String token,
			final CallBack callback) {
		// Posts only the id and the token; success again requires "status" 1.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("id", id);

		HttpUtils.post("https://app.clinic.example/api.php?m=Doctormsg&a=getMsgInfo",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (statusCode == 200) {
							System.out.println("======" + response.toString());
							// As in the other Doctormsg calls, a non-200 status leaves the
							// callback uncalled.
							switch (response.optInt("status", 0)) {
							// 请求成功
							case 1:
								if (callback != null) {
									callback.onSuccess(response);
								}
								break;
							// 请求失败
							default:
								if (callback != null) {
									callback.onFailure();
								}
								break;
							}
						}
						super.onSuccess(statusCode, headers, response);
					}

				});

	}

	/*
	 * 
	 * 我的留言日志
	 * status
	 * page
	 * token
	 */
	public static void getmyAddnumMlogs(String page, String status,
			String token, final CallBack callback) {
		// Page and status arrive as strings here and are forwarded as they are, unlike
		// getDoctorMsgList, which converts ints.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		params.put("status", status);
		HttpUtils.post(
				"https://app.clinic.example/dapi.php?m=Doctormsg&a=myAddnumMlogs",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (statusCode == 200) {
							System.out.println("======" + response.toString());
							// The whole response object goes to onSuccess, so the caller reads the
							// log entries itself.
							switch (response.optInt("status", 0)) {
							// 请求成功
							case 1:
								if (callback != null) {
									callback.onSuccess(response);
								}
								break;
							// 请求失败
							default:
								if (callback != null) {
									callback.onFailure();
								}
								break;
							}
						}
						super.onSuccess(statusCode, headers, response);
					}

				});
	}

	/*
	 * 我的号源记录
	 * status
	 * page
	 */
	public static void getDoctorMyordermlogs(String page, String status,
			String token, final CallBack callback) {
		// Uses the same parameter set as getmyAddnumMlogs but posts to the myOrderMlogs action.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("page", page);
		params.put("status", status);
		HttpUtils.post("https://app.clinic.example/api.php?m=Doctormsg&a=myOrderMlogs",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (statusCode == 200) {
							System.out.println("======" + response.toString());
							switch (response.optInt("status", 0)) {
							// 请求成功
							case 1:
								if (callback != null) {
									callback.onSuccess(response);
								}
								break;
							// 请求失败
							default:
								if (callback != null) {
									callback.onFailure();
								}
								break;
							}
						}
						super.onSuccess(statusCode, headers, response);
					}

				});
	}

	/*
	 * 医生设置留言号源、电话价格
	 * num_price
	 * phone_price
	 * token
	 */

	public static void setMyPriceSet(String num_price, String phone_price,
			String token, final CallBack callback) {
		// Both prices are sent as the strings given; nothing here checks their format or range.
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("num_price", num_price);
		params.put("phone_price", phone_price);
		HttpUtils.post(
				"https://app.clinic.example/api.php?m=Doctormsg&a=myPriceSet", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (statusCode == 200) {
							System.out.println("======" + response.toString());
							// Success needs "status" 1; any other value, or none, calls onFailure.
							switch (response.optInt("status", 0)) {
							// 请求成功
							case 1:
								if (callback != null) {
									callback.onSuccess(response);
								}
								break;
							// 请求失败
							default:
								if (callback != null) {
									callback.onFailure();
								}
								break;
							}
						}
						super.onSuccess(statusCode, headers, response);
					}

				});
	}

	/**
	 * Sends six fields for one log entry. The start and end times are passed through unparsed, so
	 * their format is up to the caller.
	 */
	public static void setProcessAddnum(String mlog_id, String do_val,
			String start_time, String end_time, String recontent, String token,
			final CallBack callback) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("mlog_id", mlog_id);
		params.put("do_val", do_val);
		params.put("recontent", recontent);
		params.put("start_time", start_time);
		params.put("end_time", end_time);
		HttpUtils.post(
				"https://app.clinic.example/api.php?m=Doctormsg&a=processAddnum",
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (statusCode == 200) {
							System.out.println("======" + response.toString());
							// Decides the outcome the same way as the other Doctormsg calls, and
							// network errors reach no callback.
							switch (response.optInt("status", 0)) {
							// 请求成功
							case 1:
								if (callback != null) {
									callback.onSuccess(response);
								}
								break;
							// 请求失败
							default:
								if (callback != null) {
									callback.onFailure();
								}
								break;
							}
						}
						super.onSuccess(statusCode, headers, response);
					}

				});
	}

}
