package com.quaneno.three.engine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * [Json解析器类]
 */
public class JsonParser {

	/**
	 * [获取结果代码]
	 * @param jsonString	Json字符串
	 * @return				结果代码
	 */
	public static int getResultCode(String jsonString) {

		// A null or malformed string makes parseObject return null or throw. Each call parses the
		// whole text again.
		JSONObject jsonObject = JSON.parseObject(jsonString);

		// If result_code is absent, the null Integer fails on unboxing and throws
		// NullPointerException.
		return jsonObject.getInteger("result_code");
	}

	/**
	 * [获取结果消息]
	 * @param jsonString	Json字符串
	 * @return				结果消息
	 */
	public static String getResultMessage(String jsonString) {

		JSONObject jsonObject = JSON.parseObject(jsonString);

		return jsonObject.getString("result_message");
	}

	/**
	 * [获取数据对象]
	 * @param jsonString	Json字符串
	 * @return				数据对象
	 */
	public static JSONObject getData(String jsonString) {

		JSONObject jsonObject = JSON.parseObject(jsonString);

		// The data field is read as text and parsed again, so it must itself hold a JSON object.
		return JSON.parseObject(jsonObject.getString("data"));
	}
}
