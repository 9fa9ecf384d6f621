/*
 * Builds a cancelable dialog from its own layout and style, and sets the message text shown in
 * that layout.
 */
package com.dalrolix.jingjing.component;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.dalrolix.jingjing.R;

/**
 * A modal spinner with a message. Back cancels it, which fires its cancel listener.
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * Private, so createDialog is the only way to build one, and the content view is always set
	 * before setMessage runs.
	 */
	private CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
	}

	public static CustomProgressDialog createDialog(Context context, String message) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.setCancelable(true);
		// This must follow setContentView: setMessage looks up the TextView in the content view,
		// and before that call the lookup finds nothing.
		dialog.setMessage(message);
		return dialog;
	}

	public void setMessage(String message) {
		TextView text = (TextView) findViewById(R.id.customprogressdialog_message);
		text.setText(message);
	}
}
