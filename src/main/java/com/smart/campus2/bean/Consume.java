package com.smart.campus2.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One water order as the order detail screen shows it, read through public fields. Amounts are in
 * yuan; the times are the server's text.
 */
public class Consume implements Serializable {

	private static final long serialVersionUID = 1L;
	public double surrenderValue;        // 退款金额
	public double advanceDeductions;     // 预付款
	public String advanceDeductionsTime; // 预付款时间
	public String checkoutTime;          // 结算时间
	public double consumeAmount;         // 消费金额
	public int isCheckOut;               // 0: 未结算
	public List<UsedActivity> usedActivities = new ArrayList<UsedActivity>();

	public static class UsedActivity implements Serializable {

		private static final long serialVersionUID = 1L;
		public String couponName;
	}
}
