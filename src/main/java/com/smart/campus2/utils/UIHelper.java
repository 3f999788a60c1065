/*
 * Shared UI helpers: one global loading dialog, toasts that swallow errors, a static list of
 * activities that can be finished together, and mapping of server error codes to messages. The
 * dialog methods are synchronized on the class. Each showDialog closes any showing dialog before
 * creating a new one, so only one dialog is tracked at a time.
 */
package com.smart.campus2.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.smart.campus2.R;
import com.smart.campus2.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIHelper {

	/**
	 * This list is public and mutable. Callers add activities to it, and closeActivity finishes
	 * and empties them.
	 */
	public static List<Activity> activities = new ArrayList<Activity>();

	private static Dialog mProgressDialog;

	/**
	 * Holds the built-in error codes. paserError copies them into a new map on each call, so
	 * caller maps never change this one.
	 */
	static Map<String, String> map = new HashMap<String, String>();

	static {
		map.put("-1", "访问服务器超时");
		map.put("0", "网络不通，请检查您的网络设置");
		map.put("400", "客户端数据错误");
		map.put("500", "服务器开小差了，请稍后再试");
	}

	/**
	 * 显示Dialog
	 * 
	 * @param context
	 * @param id
	 */
	public synchronized static void showDialog(Context context, int id) {
		// The old dialog is dismissed before its reference is replaced. Otherwise it would stay on
		// screen with nothing left to close it.
		dismissDialog();
		LoadingDialog dialog = new LoadingDialog(context, R.style.CustomProgressDialog);
		dialog.setMsg(id);
		mProgressDialog = dialog;
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	/**
	 * 显示Dialog
	 * 
	 * @param context
	 * @param text
	 */
	public synchronized static void showDialog(Context context, String text) {
		dismissDialog();
		LoadingDialog dialog = new LoadingDialog(context, R.style.CustomProgressDialog);
		dialog.setMsg(text);
		mProgressDialog = dialog;
		mProgressDialog.setCanceledOnTouchOutside(false);
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}

	}

	/**
	 * 显示Dialog
	 * 
	 * @param context
	 */
	public synchronized static void showDialog(Context context) {
		dismissDialog();
		LoadingDialog dialog = new LoadingDialog(context, R.style.CustomProgressDialog);
		dialog.setMsg(R.string.com_loading);
		mProgressDialog = dialog;
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	/**
	 * 去掉Dialog
	 */
	public synchronized static void dismissDialog() {
		// Dialogs that are already closed are skipped. The catch stops a failed dismiss from
		// crashing the caller.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 弹出Toast消息
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showToast(Context context, int msg) {
		try {
			// getString throws for an unknown resource id. That exception is swallowed, so no
			// toast appears.
			String text = context.getString(msg);
			showToast(context, text);
		} catch (Exception e) {
		}
	}

	/**
	 * 弹出Toast消息
	 * 
	 * @param msg
	 */
	public static void showToast(Context context, String msg) {
		try {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}

	public static void closeActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The list is cleared after finishing so it does not keep finished activities.
		activities.clear();
	}

	// ---------------------解析错误码-----------------------
	@SafeVarargs
	public static String paserError(String errorNo, Map<String, String>... customMap) {
		String errorMessage;
		if (TextUtils.isEmpty(errorNo)) {
			errorMessage = "服务器忙，请稍后再试";
		} else {
			// Later custom maps override earlier ones and the built-ins. For example, a custom
			// entry for "500" replaces the built-in text, while "404" with no entry, or an entry
			// with empty text, falls back to the busy message.
			Map<String, String> temp_map = new HashMap<>();
			temp_map.putAll(map);
			if (customMap != null) {
				for (int i = 0; i < customMap.length; i++) {
					temp_map.putAll(customMap[i]);
				}
			}
			errorMessage = temp_map.get(errorNo);
			if (TextUtils.isEmpty(errorMessage))
				errorMessage = "服务器忙，请稍后再试";
		}

		return errorMessage;
	}
}
