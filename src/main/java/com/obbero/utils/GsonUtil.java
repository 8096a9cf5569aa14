/*
 * Parses JSON into an instance of the given class with one shared Gson, and returns null instead
 * of throwing when the text is malformed.
 */
package com.obbero.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 转 实体类
 */
public class GsonUtil {

	private static Gson gson = new Gson();

	/**
	 * @return 解析失败时返回null
	 */
	public static <T> T GsonToBean(String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
