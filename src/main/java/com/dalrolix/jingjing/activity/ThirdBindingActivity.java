/*
 * Lets the signed-in user link or unlink a QQ, WeChat or Weibo account. initUI reads each
 * platform's state from the SPUtils preferences "isqq", "isweixin" and "isweibo", where "1" means
 * linked, and shows it as the row text. A click records the platform in isBangding. It then either
 * starts a Umeng OAuth flow, whose listener pulls out an openid and calls startBing, or asks for
 * confirmation and calls startUnBing. Both requests go through IURL with the stored auth_key.
 * Their callbacks use isBangding to flip the matching preference and redraw. onActivityResult
 * forwards to UMShareAPI so the OAuth result can reach the listener.
 */
package com.dalrolix.jingjing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.actlib.SwipeBackLayout;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.dialog.DialogTool;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdBindingActivity extends JJBaseActivity implements
		View.OnClickListener {
	private TextView mBack;
	private TextView mTitle;
	private TextView mQQ;
	private TextView mWeixin;
	private TextView mWeibo;
	/**
	 * Raw preference values cached by initUI. The click handlers compare them against "0", so any
	 * other value, including the empty default, takes the unlink path.
	 */
	private String isQQ;
	private String isWeixin;
	private String isWeibo;
	private UMShareAPI mShareAPI = null;
	/**
	 * Holds the platform of the request in flight, one of the three codes below. A click handler
	 * sets it before any request, and the bind and unbind callbacks read it to pick which
	 * preference key to write.
	 */
	private int isBangding;
	private static final int isBangQQ = 119;
	private static final int isBangWeixin = 120;
	private static final int isBangWeibo = 121;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SwipeBackLayout mSwipeBackLayout = getSwipeBackLayout();
		mSwipeBackLayout.setEdgeTrackingEnabled(1);
		setSwipeBackEnable(true);
		setContentView(R.layout.activity_personalcente_third_binding);
		FindControls();
		initUI();
		RegisterControlsEvent();
		// mShareAPI is assigned last in onCreate. The click handlers and onActivityResult rely on
		// it being non-null, which holds once onCreate has returned.
		mShareAPI = UMShareAPI.get(this);
	}

	/**
	 * Sets the title, reloads isQQ, isWeixin and isWeibo, and updates the three labels. Both
	 * response callbacks call it again after a success, so the labels and cached flags stay in
	 * step with the preferences.
	 */
	private void initUI() {
		mTitle.setText(getResources().getString(R.string.the_third_party_binding));

		// Only "1" shows the unlink label. A missing key yields "" and shows the link label.
		isWeixin = SPUtils.get(ThirdBindingActivity.this, "isweixin", "")
				.toString();
		if (isWeixin.equals("1")) {
			mWeixin.setText(getResources().getString(R.string.no_weixin_login));
		} else {
			mWeixin.setText(getResources().getString(R.string.bundling_wechat_login));
		}
		isQQ = SPUtils.get(ThirdBindingActivity.this, "isqq", "").toString();
		if (isQQ.equals("1")) {
			mQQ.setText(getResources().getString(R.string.no_qq_login));
		} else {
			mQQ.setText(getResources().getString(R.string.qq_login));
		}
		isWeibo = SPUtils.get(ThirdBindingActivity.this, "isweibo", "")
				.toString();
		if (isWeibo.equals("1")) {
			mWeibo.setText(getResources().getString(R.string.no_weibo_login));
		} else {
			mWeibo.setText(getResources().getString(R.string.weibo_login));
		}
	}

	/**
	 * Handles the WeChat row. When isWeixin is "0" it starts OAuth; otherwise it asks for
	 * confirmation and unlinks. isBangding is set first so that whichever callback fires knows the
	 * platform.
	 */
	public void onweixinclick(View view) {
		isBangding = isBangWeixin;

		if (isWeixin.equals("0")) {

			SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
			mShareAPI.doOauthVerify(ThirdBindingActivity.this, platform,
					umAuthListener);
		} else {
			DialogTool.DialoCommit(this, getResources().getString(R.string.sure_unbang),
					new DialogTool.DialogCommitListeren() {
						@Override
						public void onCommitClick() {
							startUnBing("weixin");
						}
					});

		}

	}

	/**
	 * Same flow as onweixinclick, for QQ with type "qq".
	 */
	public void onqqclick(View view) {
		isBangding = isBangQQ;

		if (isQQ.equals("0")) {

			SHARE_MEDIA platform = SHARE_MEDIA.QQ;
			mShareAPI.doOauthVerify(ThirdBindingActivity.this, platform,
					umAuthListener);
		} else {

			DialogTool.DialoCommit(this, getResources().getString(R.string.sure_unbang),
					new DialogTool.DialogCommitListeren() {
						@Override
						public void onCommitClick() {
							startUnBing("qq");
						}
					});

		}

	}

	/**
	 * Same flow as onweixinclick, for Weibo. The SDK platform is SINA and the type sent to the
	 * server is "weibo".
	 */
	public void onweiboclick(View view) {
		isBangding = isBangWeibo;
		if (isWeibo.equals("0")) {
			SHARE_MEDIA platform = SHARE_MEDIA.SINA;
			mShareAPI.doOauthVerify(ThirdBindingActivity.this, platform,
					umAuthListener);
		} else {

			DialogTool.DialoCommit(this, getResources().getString(R.string.sure_unbang),
					new DialogTool.DialogCommitListeren() {
						@Override
						public void onCommitClick() {
							startUnBing("weibo");
						}
					});

		}

	}

	/**
	 * One listener is shared by all three platforms. Here the platform argument, not isBangding,
	 * picks the bind type.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			// When action is 0, a second call fetches platform info with this same listener. That
			// result comes back through onComplete, where a non-zero action goes on to binding.
			if (action == 0) {
				mShareAPI.getPlatformInfo(ThirdBindingActivity.this, platform,
						umAuthListener);
			} else {
				// QQ and WeChat return the openid directly in the map. Weibo packs its data as a
				// JSON string under "result", and that string's "id" is used as the openid.
				if (platform.name().equals("QQ")) {
					String openid = data.get("openid").toString();

					startBing("qq", openid);

				} else if (platform.name().equals("WEIXIN")) {
					String openid = data.get("openid").toString();
					startBing("weixin", openid);

				} else if (platform.name().equals("SINA")) {
					try {
						String result = data.get("result");
						JSONObject jsonobject = new JSONObject(result);
						String openid = jsonobject.getString("id");
						startBing("weibo", openid);
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
					}

				}

			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Handles the bind response. "200" marks the in-flight platform as linked ("1") and redraws.
	 * "101" shows the bound-to-another-account message. Other codes append the server's errmsg.
	 * Any exception while reading the response shows the generic error toast, and a null response
	 * is ignored.
	 */
	MyCallback.Myback BingCallBack = new MyCallback.Myback() {

		@Override
		public void execute(JSONObject jsonObject) {

			if (jsonObject != null) {
				try {
					String errcode = jsonObject.get("errcode").toString();
					if (errcode.equals("200")) {

						Toast.makeText(getApplicationContext(), getResources()
								.getString(R.string.Binding_succes), Toast.LENGTH_SHORT).show();
						// isBangding must still hold the platform that started this request,
						// because it alone decides which key is written. A value outside the three
						// cases writes nothing.
						switch (isBangding) {
						case isBangQQ:
							SPUtils.put(ThirdBindingActivity.this, "isqq", "1");
							break;
						case isBangWeixin:
							SPUtils.put(ThirdBindingActivity.this, "isweixin",
									"1");
							break;
						case isBangWeibo:
							SPUtils.put(ThirdBindingActivity.this, "isweibo",
									"1");
							break;
						}
						initUI();
					} else if (errcode.equals("101")) {

						Toast.makeText(getApplicationContext(), getResources()
								.getString(R.string.binding_other_account),
								Toast.LENGTH_SHORT).show();
					} else {
						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(
								getApplicationContext(),
								getResources()
										.getString(R.string.Binding_fail)
										+ errmsg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Binding_error),
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	};

	/**
	 * Mirror of BingCallBack for unlinking. "200" writes "0" for the in-flight platform and
	 * redraws, and "101" shows the no-third-party-account message.
	 */
	MyCallback.Myback UnBingCallBack = new MyCallback.Myback() {

		@Override
		public void execute(JSONObject jsonObject) {

			if (jsonObject != null) {
				try {
					String errcode = jsonObject.get("errcode").toString();
					if (errcode.equals("200")) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.un_bundling_ok),
								Toast.LENGTH_SHORT).show();
						switch (isBangding) {
						case isBangQQ:
							SPUtils.put(ThirdBindingActivity.this, "isqq", "0");
							break;
						case isBangWeixin:
							SPUtils.put(ThirdBindingActivity.this, "isweixin",
									"0");
							break;
						case isBangWeibo:
							SPUtils.put(ThirdBindingActivity.this, "isweibo",
									"0");
							break;
						}
						initUI();
					} else if (errcode.equals("101")) {

						Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_third_party_account),
								Toast.LENGTH_SHORT).show();

					} else {
						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(
								getApplicationContext(),
								getResources()
										.getString(R.string.un_bundling_file)
										+ errmsg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.un_bundling_error),
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	};

	/**
	 * Builds the bind URL from the stored auth_key, the platform type ("qq", "weixin" or "weibo")
	 * and the openid, then sends it with BingCallBack handling the reply.
	 */
	private void startBing(String type, String openid) {
		String auth_token = SPUtils
				.get(ThirdBindingActivity.this, "auth_key", "").toString();
		String url = IURL.getInstance().bindapi(ThirdBindingActivity.this,
				auth_token, type, openid);
		IURL.getInstance().GetData(ThirdBindingActivity.this, url,
				new MyCallback(ThirdBindingActivity.this, BingCallBack, true));
	}

	/**
	 * Works like startBing without an openid; UnBingCallBack handles the reply.
	 */
	private void startUnBing(String type) {
		String auth_token = SPUtils
				.get(ThirdBindingActivity.this, "auth_key", "").toString();

		String url = IURL.getInstance().UnBing(ThirdBindingActivity.this,
				auth_token, type);
		IURL.getInstance().GetData(ThirdBindingActivity.this, url,
				new MyCallback(ThirdBindingActivity.this, UnBingCallBack, true));
	}

	private void FindControls() {

		mBack = (TextView) findViewById(R.id.activity_common_return);
		mTitle = (TextView) findViewById(R.id.activity_common_title);
		mQQ = (TextView) findViewById(R.id.activity_personalcente_binding_qq);
		mWeixin = (TextView) findViewById(R.id.activity_personalcente_binding_weixin);
		mWeibo = (TextView) findViewById(R.id.activity_personalcente_binding_weibo);
	}

	/**
	 * Only the back button is registered here, and onClick handles only its id.
	 */
	private void RegisterControlsEvent() {
		mBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_common_return:
			finish();
			break;
		}
	}

	/**
	 * Passes the result on to UMShareAPI so the OAuth flow started by doOauthVerify can reach
	 * umAuthListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}
}
