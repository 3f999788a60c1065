/*
 * Read-only serializable pair of strings tp and n, with getters only.
 */
package com.smart.campus2.bean;

import java.io.Serializable;

public class RechargeChanner implements Serializable {

	private static final long serialVersionUID = 1L;
	private String tp;
	private String n;

	public String getTp() {
		return tp;
	}

	public String getN() {
		return n;
	}
}
