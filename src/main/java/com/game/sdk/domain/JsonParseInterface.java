package com.game.sdk.domain;

import org.json.JSONObject;

/**
 * 服务器返回数据的解析接口
 */
public interface JsonParseInterface {

	void parseJson(JSONObject json);

	JSONObject buildJson();

	String getShotName();
}
