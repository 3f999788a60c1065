/*
 * Read-only serializable id, amt and desc, all three strings; amt is text, not a number.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class RechargeItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String amt;
	private String desc;

	public String getId() {
		return id;
	}

	public String getAmt() {
		return amt;
	}

	public String getDesc() {
		return desc;
	}
}
