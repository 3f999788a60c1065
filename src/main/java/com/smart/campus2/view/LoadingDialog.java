/*
 * Dialog that shows the loading_dialog layout with a spinner and a message line. The caller passes
 * the theme, and either setMsg overload replaces the message text.
 */
package com.smart.campus2.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.smart.campus2.R;

/**
 * Spinner with a message.
 */
public class LoadingDialog extends Dialog {

	private TextView loading_txt;

	public LoadingDialog(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.loading_dialog);
		loading_txt = (TextView) findViewById(R.id.loading_txt);
	}

	public void setMsg(int resId) {
		loading_txt.setText(resId);
	}

	public void setMsg(String msg) {
		loading_txt.setText(msg);
	}
}
