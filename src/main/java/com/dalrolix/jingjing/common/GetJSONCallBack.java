/*
 * Single-method callback that receives a JSONObject result.
 */
package com.dalrolix.jingjing.common;

import org.json.JSONObject;

public interface GetJSONCallBack {
	
	void execute(JSONObject result);

}
