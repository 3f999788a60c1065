/*
 * Handles three broadcast actions. On the busy-online action it shows one confirmation dialog, and
 * its yes button logs the user out and opens the login screen. On the system close-dialogs action
 * it dismisses that dialog. On the global exit-login action it logs out and opens the login screen
 * at once, without asking. The dialog sits in a static field, so a busy-online broadcast that
 * arrives while it is showing is ignored.
 */
package com.smart.campus2.receviers;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.smart.campus2.AppPreference;
import com.smart.campus2.activity.LoginActivity;
import com.smart.campus2.dialog.BusyOnlineDialog;
import com.smart.campus2.utils.Constant;
import com.smart.campus2.utils.UIHelper;

public class BusyOnlineReceiver extends BroadcastReceiver {
	/**
	 * Static so it is shared by every receiver instance; the null-or-not-showing check depends on
	 * it.
	 */
	private static Dialog  mBusyLineDialog;
	@Override
	public void onReceive(Context context, Intent intent) {
	  //判断广播的action
		if (intent.getAction().equals(Constant.ACTION_BUSY_ONLINE)) {
			//如果这个dialog没有被创立或者已经被消除
			if(mBusyLineDialog==null||(!mBusyLineDialog.isShowing())){
				//获取传递的提示信息
			String msg	= intent.getStringExtra("msg");
			//创立dialog
			BusyOnlineDialog	dialog=	new  BusyOnlineDialog(context);
			dialog.setMessage(msg);
			//设置YesBtnLisenter
			dialog.setOnYesBtnLisenter(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both stored flags are cleared before navigating, so the login screen starts
					// from a logged-out state.
					AppPreference.I().setLogin(false);
					AppPreference.I().setRegStatus(false);
					//关闭所有的Activity
					UIHelper.closeActivity();
					//跳转到登录页面
					Intent intent = new Intent(context,
							LoginActivity.class);
					// NEW_TASK is needed because the receiver's context is not an Activity;
					// CLEAR_TOP drops any activities above an existing login activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					//消除dialog
					mBusyLineDialog.dismiss();
					//将dialog设为null
					mBusyLineDialog=null;
				}
			});
			//保存dialog
			 mBusyLineDialog=	dialog;
			//显示dialog
			 mBusyLineDialog.show();
			}
		} else if(intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
			//如果这个dialog已经被创建，那么消除这个dialog
			if(mBusyLineDialog!=null){
				// Dismissed but not set to null; the isShowing check above still lets the next
				// busy-online broadcast build a new dialog.
				mBusyLineDialog.dismiss();
			}
		}else if(intent.getAction().equals(Constant.GLOBALEXITLOGIN)){
			 //将是否登录设置为false
			AppPreference.I().setLogin(false);
			//将注册设置为false
			AppPreference.I().setRegStatus(false);
			//关闭所有的activity
			UIHelper.closeActivity();
			//启动登录
			Intent loginIntent = new Intent(context,
					LoginActivity.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(loginIntent);
		}

	}

}
