// Stand-in for the Umeng social SDK's WXCallbackActivity (no registry serves the Umeng SDK): no WeChat result
// ever arrives, so it closes as soon as it is created.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
