/*
 * Opens the class that receives callbacks from the WeChat sharing library.
 */
package com.smart.campus2.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
