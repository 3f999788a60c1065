// Stand-in for the Alipay SDK's PayTask (no registry serves the Alipay SDK). Nothing is paid: every order
// answers the "user cancelled" result (6001) in Alipay's result layout.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={user cancelled};result={}";
	}
}
