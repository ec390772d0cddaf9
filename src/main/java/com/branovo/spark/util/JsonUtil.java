/*
 * Wraps one shared Gson instance for reading and writing JSON, and builds request bodies that
 * carry the login token and the push registration id. The fromJson variants turn empty input and
 * any parse error into null, so callers cannot tell bad JSON from no JSON.
 */
package com.branovo.spark.util;

import com.branovo.spark.model.Interest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON工具(Gson)
 */
public class JsonUtil {
	private static final Gson mGson = new Gson();

	/** 解析为指定类型，失败或为空时返回null */
	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return json == null || json.length() == 0 ? null : mGson.fromJson(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	/** 按TypeToken解析(如List)，失败或为空时返回null */
	public static <T> T fromJson(String json, TypeToken<T> token) {
		try {
			// The TypeToken keeps a generic type such as List<Interest>, which a Class argument
			// would lose.
			return json == null || json.length() == 0 ? null : mGson.<T>fromJson(json, token.getType());
		} catch (Exception e) {
			return null;
		}
	}

	/** 对象转JSON */
	public static String toJson(Object obj) {
		return mGson.toJson(obj);
	}

	/** 兴趣Map的JSON(键为兴趣id)还原为Map */
	public static Map<Integer, Interest> fromJsonToMap(JSONObject obj) throws JSONException {
		Map<Integer, Interest> map = new HashMap<Integer, Interest>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Each key must be a decimal int. A key like "abc" throws NumberFormatException, which
			// is not a JSONException. Each value is turned back into text for Gson, and the
			// HashMap keeps no key order.
			map.put(Integer.parseInt(key), mGson.fromJson(obj.get(key).toString(), Interest.class));
		}
		return map;
	}

	/** 请求参数转JSON，附加登录用户的usertoken和推送的registrationid */
	public static String parameterToJson(Map<String, Object> params, String registrationId) {
		// The LinkedHashMap keeps the caller's order and appends the extra fields after it. For
		// example, {"threadid":5} comes out as threadid, usertoken, registrationid.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (params != null) {
			map.putAll(params);
		}
		// A usertoken given by the caller is kept. Otherwise the logged-in user's token is used,
		// or "" when there is none.
		if (!map.containsKey("usertoken")) {
			map.put("usertoken", SparkConstant.userInfo == null || SparkConstant.userInfo.token == null ? "" : SparkConstant.userInfo.token);
		}
		// Always set, and it replaces any value the caller gave.
		map.put("registrationid", registrationId);
		return mGson.toJson(map);
	}
}
