/*
 * Tops up the user's balance through either Alipay or WeChat Pay. With WeChat checked, WXPay asks
 * the server for prepay parameters and sends a PayReq through IWXAPI; the outcome comes back as a
 * "WX_PAY_RESULT" broadcast. In every other case, getNumberid obtains an order id, and its
 * callback runs ZFBPay, which signs the order and runs PayTask on a worker thread that posts its
 * result to mHandler. Both success paths call checkPayResult, which asks the server for the status
 * of orderidString and, on status "2", shows and stores the new "coin" balance. txtPlay is
 * disabled while order requests are pending and re-enabled in their callbacks.
 */
package com.dalrolix.jingjing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayResult;
import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.utils.Utils;
import com.dalrolix.jingjing.utils.ZFBUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class RechargeActivity extends JJBaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private View mWeChatlayout;
	private View mmAlipaylayout;
	private TextView txtTotal;
	private EditText mRechargeNum;
	private CheckBox mAlipayCheck;
	private CheckBox mWeChatCheck;
	private TextView mBack;
	private TextView mTitle;
	private TextView mTenYuan;
	private TextView mTwoYuan;
	private TextView mFiveYuan;
	private TextView mOneHundred;
	private TextView mTwoHundred;
	private TextView[] mText;
	private TextView txtPlay;
	private IWXAPI api;
	/**
	 * Order id shared by both payment paths. It is set from the server reply, read by
	 * checkPayResult and reset to "" on failures.
	 */
	private String orderidString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcente_recharge);
		FindControls();
		initData();
		RegisterControlsEvent();
		// 将该app注册到微信
		WXAPIFactory.createWXAPI(this, null).registerApp("YOUR_WECHAT_APP_ID");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// An empty stored "coin" shows the RMB symbol followed by 0; otherwise the value goes
		// through Utils.formatMycoin.
		String coin=SPUtils.get(this, "coin", "").toString();
		if(coin.isEmpty()){
			txtTotal.setText(getResources().getText(R.string.RMB)+"0");
		}else{
			txtTotal.setText(getResources().getText(R.string.RMB)+Utils.formatMycoin(coin));
		}
		IntentFilter wxPayIntentFilter = new IntentFilter("WX_PAY_RESULT");
		// Registered here and unregistered in onDestroy, so WeChat results are only received while
		// this activity exists.
		registerReceiver(WXPayBroadcastReceiver, wxPayIntentFilter);
	}

	private void initData() {
		mTitle.setText(getResources().getString(R.string.recharge));
	}

	private void FindControls() {
		// mmAlipaylayout holds the weixin layout id and mWeChatlayout holds the zhifubao one.
		// onClick switches on ids, while onCheckedChanged colours these fields as bound here.
		mmAlipaylayout = findViewById(R.id.alipay_online_payment_weixin_layout);
		mWeChatlayout = findViewById(R.id.alipay_online_payment_zhifubao_layout);
		mRechargeNum = (EditText) findViewById(R.id.personalcente_recharge_chongzhi);
		mAlipayCheck = (CheckBox) findViewById(R.id.activity_personalcente_recharge_taobao);
		mWeChatCheck = (CheckBox) findViewById(R.id.activity_personalcente_recharge_tenxun);
		mBack = (TextView) findViewById(R.id.activity_common_return);
		mTitle = (TextView) findViewById(R.id.activity_common_title);
		mTenYuan = (TextView) findViewById(R.id.personalcente_recharge_shiyuan);
		mTwoYuan = (TextView) findViewById(R.id.personalcente_recharge_ershiyuan);
		mFiveYuan = (TextView) findViewById(R.id.personalcente_recharge_wushiyuan);
		mOneHundred = (TextView) findViewById(R.id.personalcente_recharge_yibaiyuan);
		mTwoHundred = (TextView) findViewById(R.id.personalcente_recharge_erbaiyuan);
		// setBackground walks this array, so every preset button must be listed here to be reset
		// when another is picked.
		mText = new TextView[] { mTenYuan, mTwoYuan, mFiveYuan, mOneHundred, mTwoHundred };
		txtTotal = (TextView) findViewById(R.id.personalcente_recharge_total);
		txtPlay = (TextView) findViewById(R.id.activity_personalcenter_play);
	}

	/**
	 * Gives the passed view the yellow stroke and text colour and resets all the others; a view
	 * outside mText leaves every button reset.
	 */
	private void setBackground(TextView mTextView) {
		for (int i = 0; i < mText.length; i++) {
			if (mTextView == mText[i]) {
				mTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_yellow));
				mTextView.setTextColor(getResources().getColor(R.color.jj_theme_yellow));
			} else {
				mText[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_white));
				mText[i].setTextColor(getResources().getColor(R.color.font50));
			}
		}
	}

	private void RegisterControlsEvent() {
		mBack.setOnClickListener(this);
		mAlipayCheck.setOnCheckedChangeListener(this);
		mWeChatCheck.setOnCheckedChangeListener(this);
		for (int i = 0; i < mText.length; i++) {
			mText[i].setOnClickListener(this);
		}
		mRechargeNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clears the field only when its whole text is exactly "0", so an amount cannot
				// start with a lone zero; "10" or "05" are left as typed.
				mTempString = s.toString();
				int len = mTempString.length();
				if (!"".equals(mTempString) && len == 1 && mTempString.equals("0")) {
					s.clear();
				}
			}
		});
		mWeChatlayout.setOnClickListener(this);
		mmAlipaylayout.setOnClickListener(this);
	}

	private String mTempString;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_common_return:
			finish();
			break;
		case R.id.personalcente_recharge_shiyuan:
			setBackground(mTenYuan);
			// Each preset writes its string resource into the amount field, which is then parsed
			// later when paying.
			mRechargeNum.setText(getResources().getString(R.string.ten));
			break;
		case R.id.personalcente_recharge_ershiyuan:
			setBackground(mTwoYuan);
			mRechargeNum.setText(getResources().getString(R.string.twenty));
			break;
		case R.id.personalcente_recharge_wushiyuan:
			setBackground(mFiveYuan);
			mRechargeNum.setText(getResources().getString(R.string.fifty));
			break;
		case R.id.personalcente_recharge_yibaiyuan:
			setBackground(mOneHundred);
			mRechargeNum.setText(getResources().getString(R.string.one_hundred));
			break;
		case R.id.personalcente_recharge_erbaiyuan:
			setBackground(mTwoHundred);
			mRechargeNum.setText(getResources().getString(R.string.two_hundred));
			break;
		case R.id.alipay_online_payment_zhifubao_layout:
			// performClick toggles the checkbox just as a direct tap would, so onCheckedChanged
			// runs.
			mAlipayCheck.performClick();
			break;
		case R.id.alipay_online_payment_weixin_layout:
			mWeChatCheck.performClick();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps at most one method checked. Unchecking the other box re-enters this listener with
		// isChecked false, which resets that method's layout to white before the highlight below
		// is applied.
		if (buttonView == mAlipayCheck) {
			if (isChecked && mWeChatCheck.isChecked()) {
				mWeChatCheck.setChecked(false);
			}
			if (isChecked) {
				mWeChatlayout.setBackgroundColor(getResources().getColor(R.color.adjust_backgroud));
				mmAlipaylayout.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				mWeChatlayout.setBackgroundColor(getResources().getColor(R.color.white));
			}
		} else if (buttonView == mWeChatCheck) {
			if (isChecked && mAlipayCheck.isChecked()) {
				mAlipayCheck.setChecked(false);
			}
			if (isChecked) {
				mmAlipaylayout.setBackgroundColor(getResources().getColor(R.color.adjust_backgroud));
				mWeChatlayout.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				mmAlipaylayout.setBackgroundColor(getResources().getColor(R.color.white));
			}
		}
	}

	public void onPlayClick(View view) {
		// Any state other than WeChat checked, including neither box checked, takes the Alipay
		// path.
		if (mWeChatCheck.isChecked()) {
			// 微信支付
			WXPay();
		} else {
			// 支付宝支付
			getNumberid();
		}
	}
	
	MyCallback.Myback getNumberCallBack = new MyCallback.Myback() {
		@Override
		public void execute(JSONObject jsonObject) {
			if (jsonObject != null) {
				try {
					if (jsonObject.get("errcode").toString().equals("200")) {
						orderidString = jsonObject.get("orderid").toString();
						// The amount is re-read from the field when the reply arrives, not taken
						// from the value sent in the request.
						int money = Integer.parseInt(mRechargeNum.getText().toString());
						ZFBPay(orderidString, money);
					} else {
						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(getApplicationContext(), errmsg, 0).show();
						orderidString = "";
					}
				} catch (Exception e) {
					Log.e("MainActivity", e.getLocalizedMessage());
					orderidString = "";
				}
			}
			// Runs for every reply, including a null one, undoing the disable done in getNumberid.
			txtPlay.setEnabled(true);
		}
	};
	
	/**
	 * orderid
	 */
	private void getNumberid() {
		// The stale id is cleared and the button disabled until getNumberCallBack runs. Empty or
		// non-numeric text parses as 0 and triggers the minimum-amount toast.
		orderidString = "";
		txtPlay.setEnabled(false);
		String auth_token = SPUtils.get(RechargeActivity.this, "auth_key", "").toString();
		String userid = SPUtils.get(RechargeActivity.this, "userid", "").toString();
		int money;
		try {
			money = Integer.parseInt(mRechargeNum.getText().toString());
		} catch (NumberFormatException e) {
			money = 0;
		}
		if (money < 1) {
			T.showShort(this, getResources().getString(R.string.minimum_prepaid));
			txtPlay.setEnabled(true);
		} else {
			// The amount goes in as a decimal string, for example 50 becomes "50".
			String url = IURL.getInstance().savecoinlog(RechargeActivity.this, auth_token, "3", money + "", userid, "",
					"", "");
			IURL.getInstance().GetData(RechargeActivity.this, url,
					new MyCallback(RechargeActivity.this, getNumberCallBack, true));
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only ZFBPay's worker thread sends what == 1, with the raw PayTask result as obj.
			case 1:
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					checkPayResult();
				} else {

					// A status of "8000" shows a pending toast without querying the server; any
					// other non-"9000" status shows failure.
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(RechargeActivity.this, "支付结果确认中", 0).show();
					} else {
						Toast.makeText(RechargeActivity.this, "支付失败", 0).show();
					}
				}

				break;
			default:
				break;
			}
		};
	};

	/**
	 * Compares status as the string "2". On success it shows the returned coin and persists it
	 * under "coin"; otherwise it shows errmsg and clears the order id.
	 */
	MyCallback.Myback checkPayResultCallBack = new MyCallback.Myback() {
		@Override
		public void execute(JSONObject jsonObject) {
			if (jsonObject != null) {
				try {
					if (jsonObject.get("status").toString().equals("2")) {//支付成功
						Toast.makeText(RechargeActivity.this, "支付成功", 0).show();
						txtTotal.setText(getResources().getText(R.string.RMB)+Utils.formatMycoin(jsonObject.get("coin").toString()));
						SPUtils.put(RechargeActivity.this, "coin",jsonObject.get("coin").toString() );//持久化储存我的余额					
					} else {
						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(getApplicationContext(), errmsg, 0).show();
						orderidString = "";
					}
				} catch (Exception e) {
					Log.e("MainActivity", e.getLocalizedMessage());
					orderidString = "";
				}
			}
			txtPlay.setEnabled(true);
		}
	};
	
	private void checkPayResult() {
		if (this != null) {
			String auth_token = SPUtils.get(this, "auth_key", "").toString();
			// Queries whatever orderidString holds at call time, so it depends on the order
			// callbacks having stored the id first.
			String url = IURL.getInstance().getorderstatus(this, auth_token, orderidString);
			IURL.getInstance().GetData(this, url, new MyCallback(this, checkPayResultCallBack, true));
		}
	}

	/**
	 * 调用支付宝
	 */
	public void ZFBPay(String orderidString, int money) {
		String type = "会员充值";
		// For money 50 this gives body "50元购买50人民币" and price "50".
		int coin = money * 1;
		String body = money + "元购买" + coin + "人民币";
		String price = money + "";
		String orderInfo = ZFBUtils.getOrderInfo(orderidString, type, body, price);
		// 签名
		String sign = ZFBUtils.sign(orderInfo);
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + ZFBUtils.getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(RechargeActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				// what = 1 matches the only case mHandler acts on.
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	MyCallback.Myback WXPayCallBack = new MyCallback.Myback() {
		@Override
		public void execute(JSONObject jsonObject) {
			// A null reply only shows a toast; either way the button is re-enabled below.
			if (jsonObject == null) {
				Toast.makeText(RechargeActivity.this, "支付 异常", 0).show();
			} else {
				try {
					PayReq req = new PayReq();
					// Every field comes from the server reply. A missing key throws before
					// sendReq, so no request is sent and the error is only logged.
					req.appId = jsonObject.getString("appid");
					req.partnerId = jsonObject.getString("partnerid");
					req.prepayId = jsonObject.getString("prepayid");
					req.nonceStr = jsonObject.getString("noncestr");
					req.timeStamp = jsonObject.getString("timestamp");
					req.packageValue = jsonObject.getString("package");
					req.sign = jsonObject.getString("sign");
					// The order id is stored before sending, so the broadcast's success path can
					// check it.
					orderidString = jsonObject.getString("orderid");
					req.extData = "APP";
					api.sendReq(req);
				} catch (Exception e) {
					Log.e("MainActivity", e.getLocalizedMessage());
				}
			}
			txtPlay.setEnabled(true);
		}
	};

	private void WXPay() {
		String auth_token = SPUtils.get(this, "auth_key", "").toString();
		int coin;
		try {
			// The amount is validated before the button is disabled, so an invalid amount leaves
			// it enabled.
			coin = Integer.parseInt(mRechargeNum.getText().toString()) * 1;
		} catch (NumberFormatException e) {
			coin = 0;
		}
		if (coin < 1) {
			T.showShort(this, getResources().getString(R.string.minimum_prepaid));
		} else {
			String url = IURL.getInstance().wxpay(this, auth_token, coin + "");
			txtPlay.setEnabled(false);
			Toast.makeText(this, "获取订单中...", 0).show();
			IURL.getInstance().GetData(RechargeActivity.this, url,
					new MyCallback(RechargeActivity.this, WXPayCallBack, true));
		}
	}

	BroadcastReceiver WXPayBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "result" extra defaults to -1 and takes the failure path; only 0 leads to
			// the server status check.
			int errCode = intent.getIntExtra("result", -1);
			if (errCode == 0) {
				Toast.makeText(RechargeActivity.this, "支付成功", 0).show();
				checkPayResult();
			} else {
				orderidString = "";
				Toast.makeText(RechargeActivity.this, "支付失败", 0).show();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(WXPayBroadcastReceiver);
	}
}
