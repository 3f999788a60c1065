/*
 * Posts status-bar notifications whose tap opens a screen chosen by contentType, with content
 * passed as an intent extra. A static counter, shared by all instances, gives each posted
 * notification a new id, which is also its PendingIntent request code. Each instance's map records
 * what it posted by id, so cancelNotification can remove entries. An unknown content type posts
 * nothing and leaves the counter unchanged.
 */
package com.smart.campus2.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.smart.campus2.R;
import com.smart.campus2.activity.MallListActivity;
import com.smart.campus2.activity.MessageActivity;
import com.smart.campus2.activity.MyIntegralActivity;
import com.smart.campus2.activity.RepairStateActivity;
import com.smart.campus2.activity.UserCouponActivity;

import java.util.HashMap;
import java.util.Map;

public class NotificationUtil {
	private NotificationManager notificationManager = null;
	private Map<Integer, Notification> mNotifications = null;
	private Context mContext;
	/**
	 * Starts at 1 and grows only after a notification is posted, so ids stay unique across
	 * instances within the process.
	 */
	private static int nid = 1;

	public NotificationUtil(Context context) {
		mContext = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifications = new HashMap<Integer, Notification>();
	}

	public void showNotification(String content, String title, String type,
			String contentType) {
		
		Notification note = null;
		// Skipped if this instance already tracks a notification under the current id.
		if (!mNotifications.containsKey(nid)) {
			note = new Notification();
			note.tickerText = title;
			// These fields feed the builder below, which produces the Notification actually
			// posted.
			note.when = System.currentTimeMillis();
			note.icon = R.drawable.ic_launcher;
			note.flags |= Notification.FLAG_AUTO_CANCEL;


			Intent intent = null;
			// A switch on a null contentType throws NullPointerException. The extra's key depends
			// on the type: "url" for question, "status" for mall and "id" for the rest.
			switch (contentType) {
			case "integral":
				intent = new Intent(mContext, MyIntegralActivity.class);
				intent.putExtra("id",content);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			case "coupon":
				intent = new Intent(mContext, UserCouponActivity.class);
				intent.putExtra("id", content);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			case "question":
				intent = new Intent(mContext, MessageActivity.class);
				intent.putExtra("url", content);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			case "fix":
				intent = new Intent(mContext, RepairStateActivity.class);
				intent.putExtra("id", content);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			case "mall":
				intent = new Intent(mContext, MallListActivity.class);
				intent.putExtra("status", content);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			}
            if (intent != null) {
            	// Each notification uses its id as the request code, so intents that differ only in
            	// extras get their own PendingIntent. From Android 12 a
            	// PendingIntent must say whether it is mutable.
            	PendingIntent pIntent = PendingIntent.getActivity(mContext, nid,
        				intent, PendingIntent.FLAG_IMMUTABLE);
            	note.contentIntent=pIntent;
            	// The title is used as both ticker and content title, and type as the content
            	// text; content itself travels only in the intent.
            	note = new Notification.Builder(mContext)
            			.setSmallIcon(note.icon)
            			.setTicker(title)
            			.setWhen(note.when)
            			.setAutoCancel(true)
            			.setContentTitle(title)
            			.setContentText(type)
            			.setContentIntent(pIntent)
            			.build();
            	notificationManager.notify(nid, note);
    			mNotifications.put(nid, note);
            	// The only place the counter moves, so an id is spent only when a notification is
            	// actually posted.
            	nid=nid+1;
			}
			
		}
	}

	/**
	 * The id is the counter value at the time the notification was posted.
	 */
	public void cancelNotification(int id) {
		notificationManager.cancel(id);
		mNotifications.remove(id);
	}
}
