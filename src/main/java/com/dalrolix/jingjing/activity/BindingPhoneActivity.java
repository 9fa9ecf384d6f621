/*
 * Binds a phone number to the account, or replaces the one already bound. initData reads the
 * stored "phone" preference to choose the title and show the current number. Tapping the code
 * button checks the number, asks the server for a verification code and calls initLogic. initLogic
 * registers an SMS listener whose matching messages go through mHandler to setCode, which fills
 * the code field. The confirm button is enabled by six digits in that field and sends the number,
 * the code and the stored "auth_key". A success reply saves the number, sets RESULT_OK and
 * finishes.
 */
package com.dalrolix.jingjing.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.NetUtils;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.entity.SmsInfo;
import com.dalrolix.jingjing.manager.IProcessObser;
import com.dalrolix.jingjing.manager.MySmsManager;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 绑定我的手机页面
 */
public class BindingPhoneActivity extends JJBaseActivity implements
		OnClickListener {

	private Button mAuthCode; // 获取验证码按钮
	private EditText mPhone; // 填写我的手机号码
	private EditText mYanzhen; // 填写验证码
	private Button onSure;
	private String auth_token;
	private TextView mCurrnPhono;// 当前绑定的手机号
	private LinearLayout mCurrnLayout;
	private String mBingphone;
	private TextView mBack, mTitle;
	private String mCurrBing;
	private MySmsManager mSMSManager;
	private String phone;
	// 短信的监听和解析
	public static String MULTIPLE_DIVISION = "a";
	public static String MULTIPLE_DIVISION_NAME = "#*#";
	/**
	 * A phrase that an SMS body must contain to be treated as a code message; setCode takes the
	 * six characters after its "是".
	 */
	private static final String filterCond = "验证码是";
	/**
	 * Countdown for the code button; GetCodeCallBack starts it only after the server accepts the
	 * request.
	 */
	private TimeCount time;
	private Handler mHandler;
	/**
	 * True while mSMSManager has a registered listener; initLogic and onDestroy check it before
	 * calling unRegister.
	 */
	private boolean isRegister = false;
	private String code = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcenter_binding_phone);
		FindControls();
		initData();
		RegisterControlsEvent();
	}

	public void onDestroy() {
		super.onDestroy();
		// Cleanup runs only if a code was ever requested, because mSMSManager is created only in
		// initLogic.
		if (isRegister) {
			mSMSManager.unRegister();
			mSMSManager.destory();
			isRegister = false;
		}
	}

	private void initData() {

		// 31000 ms total with 1000 ms ticks; onTick shows whole seconds by integer division, so
		// 30999 ms displays "30s".
		time = new TimeCount(31000, 1000);
		// An empty string means no number is bound yet; onsure relies on this to tell a first
		// binding from a rebinding to the same number.
		mCurrBing = SPUtils.get(this, "phone", "").toString();
		if (mCurrBing.isEmpty()) {
			mCurrnLayout.setVisibility(View.GONE);
			mTitle.setText(getResources().getString(
					R.string.binding_mobile_phone_number));
		} else {
			mTitle.setText(getResources().getString(R.string.genghuan_phone));
			mCurrnLayout.setVisibility(View.VISIBLE);
			mCurrnPhono.setText(getResources().getString(R.string.currun_phone)
					+ mCurrBing);
		}
	}

	private void FindControls() {
		mCurrnLayout = (LinearLayout) findViewById(R.id.personal_center_binding_phone_curr_layout);
		mCurrnPhono = (TextView) findViewById(R.id.personal_center_binding_phone_curr_number);
		mAuthCode = (Button) findViewById(R.id.personal_center_binding_phone_yanzhen);
		mBack = (TextView) findViewById(R.id.activity_common_return);
		mTitle = (TextView) findViewById(R.id.activity_common_title);
		mPhone = (EditText) findViewById(R.id.personal_center_binding_phone_haoma);
		mYanzhen = (EditText) findViewById(R.id.personal_center_binding_phone_yanzhenma);
		// The phone field gets focus first, and onFocusChange is passed that state so the keyboard
		// is toggled for it.
		mPhone.setSelected(true);
		mPhone.setFocusable(true);
		mPhone.requestFocus();
		onFocusChange(mPhone.isFocused());
		mYanzhen.addTextChangedListener(tWatcher2);
		onSure = (Button) findViewById(R.id.personal_center_binding_phone_yanzhen_queding);
		onSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onsure(v);
			}
		});

	}

	TextWatcher tWatcher2 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Exactly six digits enables confirm. A six-character entry containing a non-digit
			// leaves the button as it was, and any other length disables it.
			if (s.length() == 6) {
				if (s.toString().matches("[0-9]+")) {
					onSure.setEnabled(true);
					onSure.setBackgroundResource(R.drawable.round_shape_btnexit);
					onSure.setTextColor(getResources().getColor(R.color.white));
				}
			} else {
				onSure.setEnabled(false);
				onSure.setBackgroundResource(R.drawable.round_shape_btn_unselect);
				onSure.setTextColor(getResources()
						.getColor(R.color.adjust_font50));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void onFocusChange(boolean hasFocus) {
		final boolean isFocus = hasFocus;
		// The keyboard call runs 100 ms later on the main thread. With focus, toggleSoftInput
		// flips the keyboard's visibility; without focus, the keyboard is hidden.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) mPhone
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (isFocus) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					imm.hideSoftInputFromWindow(mPhone.getWindowToken(), 0);
				}
			}
		}, 100);
	}

	private void RegisterControlsEvent() {

		mBack.setOnClickListener(this); // 返回按钮
		mAuthCode.setOnClickListener(this); // 获得验证码

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_common_return: // 返回按钮
			finish();
			break;
		case R.id.personal_center_binding_phone_yanzhen: // 获取验证码
			getCode();
			break;
		}
	}

	public void initLogic() {
		// A later code request replaces the listener of an earlier one.
		if (isRegister) {
			mSMSManager.unRegister();
		}
		// Created on the main thread, so setCode runs there; message 1 carries the SMS text built
		// in showSMSInfo.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: // 短信的监听和解析
					if (null != msg.obj) {
						String code = msg.obj.toString();
						setCode(code);
					}
					break;
				default:
					break;
				}
			}
		};
		// A new manager is built for each code request and registered with the handler and a
		// callback that filters messages.
		mSMSManager = new MySmsManager(mHandler, this);
		mSMSManager.register(mHandler, new IProcessObser() {
			@Override
			public void onProcessSms(SmsInfo info) {
				showSMSInfo(mHandler, info);
			}
		});
		isRegister = true;
	}

	/**
	 * 只显示收到短信里面的验证码
	 * 
	 * @param mHandler
	 *            接收IProcessObser回调消息
	 * @param info
	 *            短息内容
	 */
	public void showSMSInfo(Handler mHandler, SmsInfo info) {
		if (null != info) {
			// The text passed on is "content = " + body + "\n", so setCode searches this prefixed
			// string, not the raw body.
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("content = " + info.body + "\n");
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.valueOf(info.date));
			code = sBuffer.toString();
			// Only messages containing filterCond are forwarded; others are dropped without
			// notice.
			if (code.contains(filterCond)) {
				Message msg = Message.obtain();
				msg.obj = code;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
	}

	private void setCode(String code) {
		if (mYanzhen.getText().toString().length() == 0) {
			// Takes the six characters after the "是" of the filter phrase. For example, "content =
			// 这是您的验证码是123456。" gives "123456". With fewer than six characters after it,
			// nothing is filled in. An existing entry is never overwritten.
			int index = code.indexOf("是", code.indexOf(filterCond));
			// The outer indexOf is never -1 here, because showSMSInfo forwards only text
			// containing filterCond.
			if (index != -1 && index + 7 <= code.length()) {
				mYanzhen.setText(code.substring(index + 1, index + 7));
			}
		}
	}

	// 获取验证码的返回处理
	MyCallback.Myback GetCodeCallBack = new MyCallback.Myback() {
		@Override
		public void execute(JSONObject jsonObject) {
			// A null response is ignored. For errcode "200" the countdown starts; any other code
			// shows errmsg. A missing key throws, which falls to the generic toast.
			if (jsonObject != null) {
				try {
					if (jsonObject.get("errcode").toString().equals("200")) {
						time.start();
					} else {
						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(BindingPhoneActivity.this, errmsg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.get_verification_code),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	public void getCode() { // 获取验证码
		// isPhone requires exactly 11 digits starting with 1, so "13800000000" passes but
		// "+8613800000000" fails.
		phone = mPhone.getText().toString().trim();
		if (!isPhone(phone)) {
			Toast.makeText(this,
					getResources().getString(R.string.enter_valid_number),
					Toast.LENGTH_SHORT).show();
		} else {
			if (NetUtils.isConnected(this)) {
				String url = IURL.getInstance().getmobileverify(this, phone);
				IURL.getInstance().GetData(this, url,
						new MyCallback(this, GetCodeCallBack));
				// The SMS listener is registered as soon as the request is sent, without waiting
				// for the server reply.
				initLogic();
			} else {
				T.showShort(this,
						getResources().getString(R.string.error_net_msg));
			}
		}

	}

	/**
	 * 根据正则表达式验证手机号
	 */
	private boolean isPhone(String inputText) {
		// matches() tests the whole string, so extra characters before or after the 11 digits
		// fail.
		Pattern p = Pattern.compile("1\\d{10}");
		Matcher m = p.matcher(inputText);
		return m.matches();
	}

	MyCallback.Myback BingphoneCallBack = new MyCallback.Myback() {
		@Override
		public void execute(JSONObject jsonObject) {
			if (jsonObject != null) {
				try {
					// Stores the number submitted in onsure, so the next visit shows it as the
					// current binding.
					if (jsonObject.get("errcode").toString().equals("200")) {
						SPUtils.put(BindingPhoneActivity.this, "phone", mBingphone);
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.Binding_succes),
								Toast.LENGTH_SHORT).show();
						BindingPhoneActivity.this.setResult(RESULT_OK);
						finish();
					} else {
						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(
								getApplicationContext(),
								errmsg,
								Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
				}
			}
		}
	};

	// 绑定我的手机
	private void onsure(View v) {
		// Checks run in order: empty number, empty code, invalid number, then the same number as
		// the one already bound. Only the first failing check shows its message.
		mBingphone = mPhone.getText().toString().trim();
		String mYanzhenMa = mYanzhen.getText().toString().trim();
		if (TextUtils.isEmpty(mBingphone)) {
			Toast.makeText(BindingPhoneActivity.this,
					getResources().getString(R.string.phone_no_null),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mYanzhenMa)) {

			Toast.makeText(BindingPhoneActivity.this,
					getResources().getString(R.string.auth_code_null),
					Toast.LENGTH_SHORT).show();
		} else if (!isPhone(mBingphone)) {

			Toast.makeText(BindingPhoneActivity.this,
					getResources().getString(R.string.enter_valid_number),
					Toast.LENGTH_SHORT).show();
		} else if (!mCurrBing.isEmpty() && mCurrBing.equals(mBingphone)) {

			Toast.makeText(BindingPhoneActivity.this,
					getResources().getString(R.string.have_bound_number),
					Toast.LENGTH_SHORT).show();
		} else {
			if (NetUtils.isConnected(this)) {
				if (auth_token == null) {
					auth_token = SPUtils.get(this, "auth_key", "").toString();
				}

				// The URL uses this freshly read key; when no key is stored, it is an empty
				// string.
				String auth_token = SPUtils.get(this, "auth_key", "").toString();
				String url = IURL.getInstance().Bingphone(this,auth_token, mBingphone,mYanzhenMa);
				IURL.getInstance().GetData(this, url,
						new MyCallback(this, BingphoneCallBack, true));
			} else {
				T.showShort(this,
						getResources().getString(R.string.error_net_msg));
			}
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the button gets back its original label and becomes
			// clickable for a new request.
			mAuthCode.setText(getResources().getString(R.string.test_getcode));
			mAuthCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick keeps the button unclickable so another code cannot be requested during
			// the countdown.
			mAuthCode.setClickable(false);
			mAuthCode.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
