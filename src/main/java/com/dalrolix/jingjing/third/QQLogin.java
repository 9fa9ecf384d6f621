/*
 * Handles QQ SDK callbacks, choosing what to do from the scope given at construction. With scope
 * "login", onComplete reads openid and access_token, logs and shows them, then requests the user
 * profile with a second instance whose scope is "get_user_info". That instance's onComplete logs
 * and shows the profile JSON. All instances share one static Tencent object, created by the first
 * constructor call.
 */
package com.dalrolix.jingjing.third;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin implements IUiListener {

	/**
	 * Static, so the instance built for the profile request reaches the same SDK object and its
	 * token.
	 */
	public static Tencent mTencent;
	private Context context;
	private String openId = null;
	private String accessToken = null;
	private String scope;

	// 参数二：scope，表示想获取什么信息，传递到onComplete方法里
	public QQLogin(Context context, String scope) {

		this.scope = scope;
		this.context = context;

		if (mTencent == null) {
			mTencent = Tencent.createInstance(Constant.QQ_APP_ID, context);
		}
	}

	@Override
	public void onComplete(Object mObject) {
		if (mObject == null) {
			return;
		}
		JSONObject jsonObj = (JSONObject) mObject;
		// An empty result object is skipped, like a null one.
		if (jsonObj == null || jsonObj.length() == 0) {
			return;
		}
		// 这里是第一次登陆
		if ("login".equals(scope)) {
			// If "openid" is missing, the exception is printed and neither field is set, so both
			// stay null here.
			try {
				openId = ((JSONObject) mObject).getString("openid");
				accessToken = ((JSONObject) mObject).getString("access_token");

			} catch (JSONException e) {

				e.printStackTrace();
			}

			Log.i("QQLogin", "openId:" + openId);

			Toast.makeText(context,
					"QQLogin,openId:" + openId + ",accessToken:" + accessToken,
					Toast.LENGTH_SHORT).show();

			UserInfo userinfo = new UserInfo(context,
					mTencent.getQQToken());
			userinfo.getUserInfo(new QQLogin(context, "get_user_info"));

		} else {

			// Any scope other than these two is ignored.
			if (scope.equals("get_user_info")){
				Log.i("userInfo", mObject.toString());
				Toast.makeText(context, "QQLogin,userInfo:" + mObject,
						Toast.LENGTH_LONG).show();
			}

		}

	}


	@Override
	public void onError(UiError e) {

	}

	@Override
	public void onCancel() {

	}

	protected void doComplete(JSONObject values) {

	}

}
