/*
 * Base class for versioned meter protocols. Every method has an empty default that returns null,
 * so a subclass overrides only the commands its protocol supports, and callers get null for the
 * rest.
 */
package com.smart.campus2.version;

import android.os.Handler;

import java.math.BigDecimal;

public abstract class Agreement {

	public void setWaterListener(Handler agreementHandler, HlhAPI QppApi) {
	}
	public void InitKey(String Hex, String key){}
	public String creatConnect(){return null;}
	public String preCheckout(String orderId){return null;}
	public String setBalance(String orderId, double money){return null;}
	public String openValue(){return null;}
	public String CloseValve(){return null;}
	public String SetRate(String rate){return null;}
	public String Checkout(String orderId){return null;}
	/**
	 * By default this returns null, so a balance is only read when a subclass parses the hex text.
	 */
	public BigDecimal getYE(String ye_hex){return null;}

	//进入升级
	public String UpgradeInto(){return null;}
	//告知表端升级状态
	public String UpgradeNotify(){return null;}
	//用于升级过程，传递升级数据
	public String UpgradeTransfer(String h,int start,int end){return null;}
	//用于升级开始之前，清空升级文件内容
	public String UpgradeClear(String h,int start,int end){return null;}
	/**
	 * Takes the same data-and-range parameters as UpgradeTransfer and UpgradeClear, and returns
	 * null unless overridden.
	 */
	public String UpgradeGoto(String h,int start,int end){return null;}


}
