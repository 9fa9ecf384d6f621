/*
 * Wraps a Myback so that a loading dialog shows from construction until the result arrives.
 * execute dismisses the dialog when one exists, then forwards the JSONObject unchanged to the
 * wrapped callback.
 */
package com.dalrolix.jingjing.common;

import android.content.Context;

import com.dalrolix.jingjing.R;
import com.dalrolix.jingjing.component.CustomProgressDialog;

import org.json.JSONObject;

public class MyCallback implements GetJSONCallBack {
	int myi;
	Myback myback;
	Context mContext;
	CustomProgressDialog mCustomProgressDialog = null;
	int count = 1;
	private boolean hasProgress = true;

	public MyCallback(Context context, Myback myback, int i, boolean bHasProgress) {
		this.myback = myback;
		this.mContext = context;
		myi = i;
		hasProgress = bHasProgress;

		// The dialog is always created and shown. When bHasProgress is false it is dismissed at once,
		// so no progress stays visible.
		mCustomProgressDialog = CustomProgressDialog.createDialog(context, context.getString(R.string.loading));
		mCustomProgressDialog.show();
		if (!hasProgress) {
			mCustomProgressDialog.dismiss();
		}

	}

	/**
	 * Shows a dialog with an empty message. When NetUtils reports no connection it is dismissed at
	 * once; otherwise it stays until execute.
	 */
	public MyCallback(Context context, Myback myback) {
		this.myback = myback;
		this.mContext = context;
		mCustomProgressDialog = CustomProgressDialog.createDialog(context, "");
		mCustomProgressDialog.show();
		if (!NetUtils.isConnected(context)) {
			mCustomProgressDialog.dismiss();
		}
	}

	/**
	 * With bHasProgress false no dialog is created and the field stays null; the null check in
	 * execute covers that case.
	 */
	public MyCallback(Context context, Myback myback, Boolean bHasProgress) {
		this.myback = myback;
		this.mContext = context;
		if (bHasProgress) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(mContext, context.getString(R.string.loading));
			mCustomProgressDialog.show();
		}
		if (!NetUtils.isConnected(context)) {
			if (bHasProgress) {
				mCustomProgressDialog.dismiss();
			}
		}
	}

	@Override
	public void execute(JSONObject result) {
		// Dismissing before forwarding hides the dialog even if the wrapped callback throws.
		if (mCustomProgressDialog != null) {
			mCustomProgressDialog.dismiss();
		}
		myback.execute(result);
	}

	public interface Myback {
		void execute(JSONObject json);
	}
}
