/*
 * Shows the user's coin and withdrawable balances and submits a withdrawal to an Alipay account.
 * onCreate binds the views, then setRequest loads the wallet. WalletCallBack stores coin and
 * ketixian in fields that getWithdraw checks against. A valid request goes through
 * IURL.savecoinlog with type "4". getMoneyBack then subtracts the amount locally from both
 * balances and saves the new coin count rather than reloading the wallet.
 */
package com.dalrolix.jingjing.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.common.IURL;
import com.dalrolix.jingjing.common.MyCallback;
import com.dalrolix.jingjing.common.SPUtils;
import com.dalrolix.jingjing.common.T;
import com.dalrolix.jingjing.utils.Utils;

import org.json.JSONObject;

public class WithdrawalsActivity extends JJBaseActivity implements
		View.OnClickListener {
	private EditText mAmount;
	private TextView mSure;
	private EditText mAlipay;
	private EditText mName;
	private TextView mBack;
	private TextView mTitle;
	private TextView mtxtCoin;
	private TextView mtxtWith;
	private TextView mtxtRmb;
	/**
	 * mgetCoin and mgetketixian are the local balances. WalletCallBack fills them, and
	 * getMoneyBack edits them after a withdrawal.
	 */
	private int mgetCoin;
	private double mgetketixian;
	private int mgetbuy;
	private int mgetsystem;
	/**
	 * Last amount that parsed successfully. getMoneyBack subtracts this value, so it has to be
	 * unchanged between submit and response.
	 */
	private int mcoin=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcente_withdraw);
		FindControls();
		// setRequest is asynchronous. Until WalletCallBack runs, mgetketixian stays 0 and
		// getWithdraw rejects every request at the balance check.
		setRequest();
		initData();
		RegisterControlsEvent();
	}

	private void setRequest() {
		String auth_token = SPUtils.get(WithdrawalsActivity.this, "auth_key", "").toString();
		String url = IURL.getInstance().WalletURL(WithdrawalsActivity.this, auth_token);
		IURL.getInstance().GetData(WithdrawalsActivity.this, url, new MyCallback(WithdrawalsActivity.this, WalletCallBack, true));
	}

	MyCallback.Myback WalletCallBack = new MyCallback.Myback() {

		@Override
		public void execute(JSONObject jsonObject) {
			if (jsonObject != null) {
				Log.e("PersonalCenterMoneyBag", jsonObject.toString());
				try {
					String errcode = jsonObject.get("errcode").toString();
					if (errcode.equals("200")) {

						mgetCoin = jsonObject.getInt("coin");
						mgetsystem = jsonObject.getInt("system");
						mgetbuy = jsonObject.getInt("buy");
						mgetketixian = jsonObject.getDouble("ketixian");
						// Negative balances are clamped to 0, so neither the display nor the
						// under-10 check in getWithdraw sees a negative value.
						if (mgetketixian < 0) {
							mgetketixian=0;
						}
						mtxtCoin.setText(""+mgetCoin);
						mtxtWith.setText( getResources().getText(R.string.RMB)+ Utils.formatMycoin(""+mgetketixian));
						// The estimate is a tenth of the withdrawable amount, truncated: 125.0
						// gives 12.
						int maboutRmb=(int) (mgetketixian*0.1);
						mtxtRmb.setText("("+getResources().getString(R.string.about_rmb)+maboutRmb+getResources().getString(R.string.unit)+")");
					} else {
						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(WithdrawalsActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

				}
			}
		}
	};

	/**
	 * Every view used elsewhere is looked up here, so this must run before initData and
	 * RegisterControlsEvent.
	 */
	private void FindControls() {
		mAmount = (EditText) findViewById(R.id.activity_personalcente_withdraw_amount);
		mSure = (TextView) findViewById(R.id.activity_personalcente_withdraw_queding);
		mAlipay = (EditText) findViewById(R.id.activity_personalcente_withdraw_zhifubao);
		mName = (EditText) findViewById(R.id.activity_personalcente_withdraw_xingming);
		mtxtCoin = (TextView) findViewById(R.id.activity_personalcente_withdraw_coin);
		mtxtWith = (TextView) findViewById(R.id.activity_personalcente_withdraw_ketixian);
		mtxtRmb = (TextView) findViewById(R.id.activity_personalcente_withdraw_renminbi);
		mBack = (TextView) findViewById(R.id.activity_common_return);
		mTitle = (TextView) findViewById(R.id.activity_common_title);
	}

	private void initData() {
		mTitle.setText(getResources().getString(R.string.withdraw_deposit));
	}

	private void RegisterControlsEvent() {
		mBack.setOnClickListener(this);
		mSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_common_return:
			finish();
			break;
		case R.id.activity_personalcente_withdraw_queding:
			getWithdraw();
			break;
		}
	}

	/**
	 * Checks run in this order, each showing a toast and returning: non-integer amount,
	 * withdrawable below 10, empty amount, amount below 10, empty Alipay account, empty name. No
	 * check here compares the amount with the balance.
	 */
	private void getWithdraw() {
		String amount = mAmount.getText().toString().trim();
		String alipay = mAlipay.getText().toString().trim();
		String name = mName.getText().toString().trim();
		try {
			// An empty field skips parsing and leaves mcoin at its previous value, but the empty
			// check below rejects it anyway.
			if (!amount.isEmpty()) {
				mcoin=Integer.parseInt(amount);
			}
		} catch (Exception e) {
			T.showShort(this,
					getResources().getString(R.string.amount_force));
			return;
		}
		if (mgetketixian < 10) {
			T.showShort(this, getResources().getString(R.string.can_carry_a_quietly_));
			return;
		}
		if (amount.isEmpty()) {
			T.showShort(this, getResources().getString(R.string.please_fill_withdrawal_amount));
			return;
		}
		if (mcoin < 10) {
			T.showShort(this, getResources().getString(R.string.withdrawal_amount));
			return;
		}
		if (alipay.isEmpty()) {
			T.showShort(this, getResources().getString(R.string.add_alipay_accountpo_accounts_payable));
			return;
		}
		if (name.isEmpty()) {
			T.showShort(this, getResources().getString(R.string.add_account_name));
			return;
		}
		String auth_token = SPUtils.get(WithdrawalsActivity.this, "auth_key", "").toString();
		// Type "4" and the two empty arguments are passed as they are. The amount is sent as an
		// integer string, for example "50".
		String url = IURL.getInstance().savecoinlog(WithdrawalsActivity.this, auth_token, "4",""+mcoin, "", "", alipay, name);
		IURL.getInstance().GetData(WithdrawalsActivity.this, url, new MyCallback(WithdrawalsActivity.this, getMoneyBack, true));
	}

	MyCallback.Myback getMoneyBack = new MyCallback.Myback() {

		@Override
		public void execute(JSONObject jsonObject) {
			if (jsonObject != null) {
				try {
					String errcode = jsonObject.get("errcode").toString();
					if (errcode.equals("200")) {
						// With coin 500, withdrawable 300.0 and mcoin 50, the screen becomes 450,
						// 250.0 and an estimate of 25.0. Unlike WalletCallBack, these values are
						// not formatted or truncated.
						mgetCoin = mgetCoin - mcoin;
						mtxtCoin.setText("" + mgetCoin);
						mgetketixian=mgetketixian-mcoin;
						mtxtWith.setText("" + getResources().getText(R.string.RMB)+mgetketixian);
						// The new total is saved under the "coin" preference.
						SPUtils.put(WithdrawalsActivity.this, "coin", ""+mgetCoin);
						mtxtRmb.setText("("+getResources().getString(R.string.about_rmb)+mgetketixian*0.1+getResources().getString(R.string.unit)+")");
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.application_successful), Toast.LENGTH_SHORT).show();

					} else {

						String errmsg = jsonObject.get("errmsg").toString();
						Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("MainActivity", e.getLocalizedMessage());

				}
			}

		}

	};

}
