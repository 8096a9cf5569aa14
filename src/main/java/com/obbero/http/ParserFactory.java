/*
 * Turns JSON response text into a Bundle that callers read by key. Each parser makes a new Bundle,
 * parses the text and calls isResultSuccess, which records "state" and "message". Only when state
 * is 1 does it copy the fields for that endpoint. A JSON error is printed and the Bundle filled so
 * far, possibly empty, is returned, so callers always get a Bundle and must check for missing
 * keys.
 */
package com.obbero.http;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP返回数据解析类
 */
public class ParserFactory {

	/**
	 * Writes "state" and "message" only when the reply has a "state" field, and returns true only
	 * for state 1. For example {"state":1,"message":"ok"} stores 1 and "ok" and returns true. A
	 * non-numeric state reads as 0, and a reply with no state writes nothing; both return false.
	 */
	private static boolean isResultSuccess(Bundle bundle, JSONObject jo)
			throws JSONException {
		boolean isSuc = false;
		if (jo.has("state")) {
			int state = jo.optInt("state");
			bundle.putInt("state", state);
			if (state == 1) {
				isSuc = true;
			} 
			// Stored even on failure so the server's error text reaches the caller; an absent
			// message becomes the empty string.
			bundle.putString("message", jo.optString("message"));
		}
		return isSuc;
	}

	/**
	 * Base解析实体类
	 * 
	 * @param responseInfo
	 *            HTTP返回数据
	 * @return
	 */
	public static Bundle parseBase(String responseInfo) {
		Bundle bundle = new Bundle();
		JSONObject jo = null;
		try {
			jo = new JSONObject(responseInfo);
			// The return value is ignored here; callers read "state" from the Bundle instead.
			isResultSuccess(bundle, jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	/**
	 * 验证码
	 * @param responseInfo
	 * @return
	 */
	public static Bundle parserCode(String responseInfo) {
		Bundle bundle = new Bundle();
		JSONObject jo = null;
		try {
			jo = new JSONObject(responseInfo);
			if (isResultSuccess(bundle, jo)) {
				// Copied only when the reply succeeds and contains the field; otherwise the key is
				// simply absent.
				if (jo.has(Constant.CODE)) {
					String code = jo.optString(Constant.CODE);
					bundle.putString(Constant.CODE, code);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	/**
	 * 登录
	 * @param responseInfo
	 * @return
	 */
	public static Bundle parserLogin(String responseInfo) {
		Bundle bundle = new Bundle();
		JSONObject jo = null;
		try {
			jo = new JSONObject(responseInfo);
			if (isResultSuccess(bundle, jo)) {
				// Each field is copied only if present, so a missing one leaves no entry rather
				// than an empty string.
				if (jo.has(Constant.USER_ID)) {
					bundle.putString(Constant.USER_ID, jo.optString(Constant.USER_ID));
				}
				if (jo.has(Constant.COMPANY_STALL_ID)) {
					bundle.putString(Constant.COMPANY_STALL_ID, jo.optString(Constant.COMPANY_STALL_ID));
				}
				if (jo.has(Constant.AUTOPAY)) {
					bundle.putString(Constant.AUTOPAY, jo.optString(Constant.AUTOPAY));
				}
				if (jo.has(Constant.IMG)) {
					bundle.putString(Constant.IMG, jo.optString(Constant.IMG));
				}
				if (jo.has(Constant.NAME)) {
					bundle.putString(Constant.NAME, jo.optString(Constant.NAME));
				}
				if (jo.has(Constant.SEX)) {
					bundle.putString(Constant.SEX, jo.optString(Constant.SEX));
				}
				if (jo.has(Constant.ORDER)) {
					bundle.putString(Constant.ORDER, jo.optString(Constant.ORDER));
				}
				if (jo.has(Constant.TOKEN)) {
					bundle.putString(Constant.TOKEN, jo.optString(Constant.TOKEN));
				}
				if (jo.has(Constant.ACCOUNT)) {
					bundle.putString(Constant.ACCOUNT, jo.optString(Constant.ACCOUNT));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	/**
	 * 版本
	 * @param responseInfo
	 * @return
	 */
	public static Bundle parserVersion(String responseInfo) {
		Bundle bundle = new Bundle();
		JSONObject jo = null;
		try {
			jo = new JSONObject(responseInfo);
			if (isResultSuccess(bundle, jo)) {
				if (jo.has(Constant.CONTENT)) {
					String content = jo.optString(Constant.CONTENT);
					bundle.putString(Constant.CONTENT, content);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

	
	/**
	 * 订单
	 * @param responseInfo
	 * @return
	 */
	public static Bundle parserOrder(String responseInfo) {
		Bundle bundle = new Bundle();
		JSONObject jo = null;
		try {
			jo = new JSONObject(responseInfo);
			if (isResultSuccess(bundle, jo)) {
				if (jo.has(Constant.ORDER)) {
					String order = jo.optString(Constant.ORDER);
					bundle.putString(Constant.ORDER, order);
					// Read only when "order" exists; if "ordertype" is missing, optString stores
					// the empty string.
					String orderType = jo.optString("ordertype");
					bundle.putString("ordertype", orderType);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}

}
